package mobi.almenex.datausagecalltime.tool.AppContent.db;

/**
 * One row of the apptraffic table: an app's KB received and sent under the traffic row tid.
 */
public class AppTraffic {

	private String app;
	private long rx;
	private long tx;
	private long tid;

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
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

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}
}
