/*
 * An event holding one string payload, which is set in the constructor and has no setter.
 */
package mobi.almenex.datausagecalltime.tool.AppContent.events;

public class UpdateMainEvent {

    private String data;

    public UpdateMainEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
