/*
 * Builds the backend request URLs used across the app and holds fixed string keys. Each endpoint
 * getter concatenates getPrefixUrl(), which is host() plus "api/v1/", with a fixed path. Some
 * getters also splice in a caller-supplied id or coordinates. Only the privacy-policy and update
 * URLs attach to host() directly. Every member is static and no URL is stored, so each call
 * rebuilds its string from the current host setting.
 */
package seltator.hayr.utilities;

import com.google.android.gms.maps.model.LatLng;

public class GlobalConstant {

    /**
     * Plain string keys; several literal values differ from their constant names
     * (KEY_REFERAL_COUNTS holds "referal_count", KEY_DRAWER_LOCATION holds "draw_location"), so
     * match on the value, not the name.
     */
    public static final String KEY_USER = "user";
    public static final String KEY_ID = "id";
    public static final String KEY_SCREEN_NAME = "screen_name";
    public static final String KEY_DOB = "dob";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_PROVIDER = "provider";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_REFERAL_COUNTS = "referal_count";
    public static final String KEY_CHEAT_COUNTS = "cheat_count";
    public static final String KEY_DRAWER_LOCATION = "draw_location";


    /**
     * Each getter returns a new string on every call, for example getLoginApiUrl() yields the host
     * followed by "api/v1/accounts/login/".
     */
    public static final String getLoginApiUrl() {
        return getPrefixUrl() + "accounts/login/";
    }
    public static final String getLogoutApiUrl() {
        return getPrefixUrl() + "accounts/logout/";
    }
    public static final String getSocialLoginApi() {
        return getPrefixUrl() + "social/signup/";
    }

    public static final String getRegisterApiUrl() {
        return getPrefixUrl() + "accounts/register/";
    }

    public static final String getFrogotPasswordApiUrl() {
        return getPrefixUrl() + "accounts/forgot-password/";
    }

    /**
     * getchangeMobileApiUrl and getVerifyNewNoUrl return the identical path, as do the two
     * change-password getters, so these pairs cannot be told apart by URL.
     */
    public static final String getchangeMobileApiUrl() { return getPrefixUrl() + "accounts/change-number/"; }

    public static final String getVerifyNewNoUrl() { return getPrefixUrl() + "accounts/change-number/"; }

    public static final String getChangePasswordApiUrl() { return getPrefixUrl() + "accounts/change-password/"; }
    /**
     * The id is inserted unchanged with no encoding: id "17" gives a URL ending in
     * "accounts/user/17/otp/", and a null id becomes the text "null". getResendOTPApiUrl builds
     * the same string.
     */
    public static final String getFrogotPasswordOTPApiUrl(String id) {
        return getPrefixUrl() + "accounts/user/" + id + "/otp/";
    }
    public static final String getResendOTPApiUrl(String id) {
        return getPrefixUrl() + "accounts/user/" + id + "/otp/";
    }
    public static final String getChangePasswordPApiUrl() { return getPrefixUrl() + "accounts/change-password/"; }
    public static final String getResetPasswordApiUrl() { return getPrefixUrl() + "accounts/reset-password/"; }
    public static final String getMyProfileApiUrl() { return getPrefixUrl() + "accounts/me/"; }
    public static final String getEditProfileApiUrl(String id) { return getPrefixUrl() + "accounts/me/"; }
    public static final String getSaveCardApi() { return getPrefixUrl() + "transactions/card/"; }
    public static final String getListingCardApi() { return getPrefixUrl() + "transactions/card/"; }
    public static final String getUpdateSaveCardApi(String cardid) { return getPrefixUrl() + "transactions/card/" + cardid + "/"; }
    public static final String getRegistrationOTPApi() { return getPrefixUrl() + "accounts/confirm-registration/"; }
    /**
     * Coordinates are joined as "lat,lng" from their double text, so LatLng(12.5, 77.25) gives
     * "...&point=12.5,77.25&radius=500". Only the point varies in the query, and a null mLatLng
     * throws NullPointerException.
     */
    public static final String getMapActivityApi(LatLng mLatLng) { return getPrefixUrl() + "vehicles/nearby/?remove_pagination=true&ordering=distance&point=" + String.format("%s,%s", "" + mLatLng.latitude, "" + mLatLng.longitude) + "&radius=500"; }
    public static final String getDamageAddImageApi() { return getPrefixUrl() + "vehicles/damage/image/"; }
    public static final String getDamageAddImageApiListing(String vechicalId) { return getPrefixUrl() + "vehicles/damage/" + vechicalId + "/"; }
    public static final String getCurrentTripApi() { return getPrefixUrl() + "trip/current-trip/"; }
    public static final String getReserveTripApi() { return getPrefixUrl() + "trip/reserve-trip/"; }
    /**
     * Trip-scoped getters place the trip id between a fixed action segment and a closing slash, so
     * getStartTripApi("42") ends in "api/v1/trip/start/42/".
     */
    public static final String getUpdateDestinationApi(String tripId) { return getPrefixUrl() + "trip/update-destinations/" + tripId + "/"; }
    public static final String getStartTripApi(String tripId) { return getPrefixUrl() + "trip/start/" + tripId + "/"; }
    public static final String getCancelReserveTripApi(String tripId) { return getPrefixUrl() + "trip/cancel/" + tripId + "/"; }
    public static final String getParkingSlotListingApi() { return getPrefixUrl() + "vehicles/parking-coordinates/"; }
    public static final String getEndReserveTripApi(String tripId) { return getPrefixUrl() + "trip/end-trip/" + tripId + "/"; }
    public static final String getLockCentralLockApi(String vehicleId) { return getPrefixUrl() + "vehicles/" + vehicleId + "/central-lock/lock/"; }
    public static final String getLockCentralUnLockApi(String vehicleId) { return getPrefixUrl() + "vehicles/" + vehicleId + "/central-lock/unlock/"; }
    public static final String getTripFeedBackApi(String tripId) { return getPrefixUrl() + "trip/feedback/" + tripId + "/"; }
    public static final String getTripHistoryApi() { return getPrefixUrl() + "trip/history/"; }
    public static final String getTripUpcomingApi() { return getPrefixUrl() + "trip/user/upcoming/"; }
    public static final String getTripScheduleApi() { return getPrefixUrl() + "trip/schedule/"; }
    public static final String getPromoCodesApi() { return getPrefixUrl() + "promocodes/active-promocode"; }
    public static final String getApplyPromoCodesApi() { return getPrefixUrl() + "promocodes/apply-code/"; }
    public static final String getApplyCountryPromoCodesApi() { return getPrefixUrl() + "company/add/user/"; }
    public static final String getLostAndFoundApi() { return getPrefixUrl() + "trip/lostnfound/items/"; }
    public static final String getAccidentApi() { return getPrefixUrl() + "trip/user/accident/"; }
    public static final String getAccidentImagesApi() { return getPrefixUrl() + "trip/user/accident/uploaded-images/"; }
    public static final String getCustomerPlanApi() { return getPrefixUrl() + "billings/customer/plan/"; }
    public static final String getLicenseVerificationApi() { return getPrefixUrl() + "accounts/license-verification/"; }
    public static final String getDlwithAdharApi() { return getPrefixUrl() + "accounts/license-verification/"; }
    public static final String getCountryCodeApi() { return getPrefixUrl() + "accounts/country-code/"; }
    public static final String getTokenRefresh() { return getPrefixUrl() + "accounts/token-refresh/"; }
    /**
     * Uses the same "lat,lng" point format as getMapActivityApi but adds no radius or other
     * parameters, so LatLng(1.0, 2.0) ends in "stations/near-by/?point=1.0,2.0".
     */
    public static final String getStationListing(LatLng mLatLng) { return getPrefixUrl() + "stations/near-by/?point=" + String.format("%s,%s", "" + mLatLng.latitude, "" + mLatLng.longitude); }
    /**
     * The URL ends with an empty from_time parameter, so any time value has to be appended by the
     * caller to the returned string.
     */
    public static final String getStationVehicleListing(String stationId) { return getPrefixUrl() + "vehicles/station/" + stationId + "/?from_time="; }
    public static final String getStationVehicleReserve() { return getPrefixUrl() + "trip/station-based/reserve-trip/"; }
    public static final String getBleTokenUrl(String vehicleId) { return getPrefixUrl() + "vehicles/" + vehicleId + "/bluetooth-token/"; }
    public static final String getWallet_Transactions() { return getPrefixUrl() + "accounts/user-point/"; }
    /**
     * The id goes straight after the slash with nothing following it, for example
     * "accounts/user-point/9".
     */
    public static final String getParticularTransaction(String id) { return getPrefixUrl() + "accounts/user-point/"+id; }
    public static final String getUserCurrentPoint() { return getPrefixUrl() + "accounts/user-current-points/"; }
    public static final String getCapturePayment() { return getPrefixUrl() + "accounts/capture-payment/"; }
    public static final String getCreateOrder() { return getPrefixUrl() + "accounts/create-order/"; }


    /** The backend's root: the hayr.host setting, else the production host. */
    private static String host() {
        // The property is read on every call, so setting it changes every URL built after that
        // point.
        return System.getProperty("hayr.host", "https://api.sample.example/");
    }

    /**
     * No separator is inserted between host() and "api/v1/", so a hayr.host value without a
     * trailing slash would run straight into the path.
     */
    public static final String getPrefixUrl() {
        return host() + "api/v1/";
    }
    /**
     * Builds on host() rather than getPrefixUrl(), so the URL has no "api/v1/" segment and the
     * fragment follows the root directly.
     */
    public static final String getPrivacyPolicyURL() {
        return host() + "#!/hayrTermsCondition";
    }
    /**
     * Also skips the API prefix, giving host() followed by "version/".
     */
    public static final String getUpdateApi() {
        return host() + "version/";
    }
}
