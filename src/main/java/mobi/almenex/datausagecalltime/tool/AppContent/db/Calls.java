/*
 * A plain holder with getters and setters for one call. The time is a long, while the type and the
 * duration are both kept as strings rather than numbers.
 */
package mobi.almenex.datausagecalltime.tool.AppContent.db;

/**
 * One row of the calls table, as imported from the call log.
 */
public class Calls {

	private String number;
	private long datetime;
	private String type;
	private String duration;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}
}
