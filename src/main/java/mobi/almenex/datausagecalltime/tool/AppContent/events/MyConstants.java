/*
 * String constants for filtering rows by a type column. The SQL fragments match lowercase values
 * with LIKE, and the plain type names below are uppercase.
 */
package mobi.almenex.datausagecalltime.tool.AppContent.events;

public class MyConstants {

    public static final String CALLS_OUT_SQL = "type like 'out'";
    public static final String CALLS_ROAMING_OUT_SQL = "type like 'outRoaming'";
    /**
     * From here on each fragment begins with " AND ", so it can only follow an existing condition.
     * The two call fragments above have no connector and can open a clause.
     */
    public static final String MOBILE_ROAMING_SQL = " AND type like 'mobileroaming'";
    public static final String MOBILE_SQL = " AND type like 'mobile'";
    public static final String WIFI_TETHER_SQL = " AND type like 'wifitether'";
    public static final String WIFI_SQL = " AND type like 'wifi'";
    public static final String SMS_SQL = " AND type like 'sms'";
    public static final String SMS_ROAMING_SQL = " AND type like 'SMSROAMING'";


    public static final String SMS_ROAMING_TYPE = "SMSROAMING";
    public static final String WIFI_TYPE = "WIFI";
    public static final String WIFI_TETHERING_TYPE = "WIFITETHER";
    public static final String MOBILE_TYPE = "MOBILE";
    public static final String MOBILE_ROAMING_TYPE = "MOBILEROAMING";
}
