/*
 * A plain holder with getters and setters for one message: a number, a time as a long, type and
 * direction as strings, and an int count of parts.
 */
package mobi.almenex.datausagecalltime.tool.AppContent.db;

/**
 * One row of the msg table, as imported from the SMS store.
 */
public class Msg {

	private String number;
	private long datetime;
	private String type;
	/**
	 * The only numeric field besides the time.
	 */
	private int parts;
	private String direction;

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

	public int getParts() {
		return parts;
	}

	public void setParts(int parts) {
		this.parts = parts;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}
}
