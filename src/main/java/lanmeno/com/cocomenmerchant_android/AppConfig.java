/*
 * Holds app-wide constants in mutable static fields: the tag that every shown Log call uses, and
 * the full endpoint URLs for the client API.
 */
package lanmeno.com.cocomenmerchant_android;

public class AppConfig {
    /**
     * The login, messaging and token services all log under this tag, so their output can be
     * filtered together.
     */
    public static String logTag = "MERCHANT";

    // API Urls
    public static String depositCheckUrl = "https://api.service.example/api/Client/DepositCheck";
    public static String depositRecordUrl = "https://api.service.example/api/Client/DepositRecord";
    public static String encodeGuidUrl = "https://api.service.example/api/Client/EncodeGuid";
    public static String accountUrl = "https://api.service.example/api/Client/Account";
    public static String setTokenUrl = "https://api.service.example/api/Client/SetToken";
    public static String virtualExchangeRecordListUrl = "https://api.service.example/api/Client/VirtualExchangeRecordList";
}
