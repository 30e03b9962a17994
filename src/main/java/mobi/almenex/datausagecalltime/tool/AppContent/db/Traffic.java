package mobi.almenex.datausagecalltime.tool.AppContent.db;

/**
 * One row of the traffic table: a network kind with its bytes received and sent, in KB.
 */
public class Traffic {

	private String type;
	private long datetime;
	private long duration;
	private long rx;
	private long tx;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getDatetime() {
		return datetime;
	}

	public void setDatetime(long datetime) {
		this.datetime = datetime;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getRx() {
		return rx;
	}

	public void setRx(long rx) {
		this.rx = rx;
	}

	public long getTx() {
		return tx;
	}

	public void setTx(long tx) {
		this.tx = tx;
	}
}
