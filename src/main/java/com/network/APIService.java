/*
 * Declares the backend calls as a Retrofit interface. Each method becomes one HTTP request to a
 * path resolved against the Retrofit base URL, and the reply body comes back as a String inside an
 * RxJava Observable. Most methods send application/x-www-form-urlencoded bodies built from their
 * @Field arguments; estimateFareShip and requestToDrivers send multipart bodies instead, and
 * several methods send no parameters at all. Nothing is requested until the Observable is
 * subscribed, and each subscription issues a fresh request. The methods share no state and impose
 * no call order; chaining, such as feeding an id from one reply into the next call, is left to
 * callers.
 */
package com.network;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import okhttp3.RequestBody;

import io.reactivex.Observable;

/**
 * Retrofit builds the implementation at runtime from these annotations. A method's Java name need
 * not match its path, and each form key is the annotation string, never the Java parameter name.
 */
public interface APIService {

    /**
     * Keys go out verbatim, so "UserId" here and "iUserId" elsewhere are distinct keys. Renaming a
     * Java parameter changes nothing on the wire, but editing an annotation string does.
     */
    @FormUrlEncoded
    @POST("addDestination")
    Observable<String> addDestination(
            @Field("UserId") String UserId,
            @Field("Latitude") String Latitude,
            @Field("Longitude") String Longitude,
            @Field("Address") String Address,
            @Field("iDriverId") String iDriverId,
            @Field("UserType") String UserType
    );

    @FormUrlEncoded
    @POST("addEmergencyContacts")
    Observable<String> addEmergencyContacts(
            @Field("iUserId") String iUserId,
            @Field("vName") String vName,
            @Field("Phone") String Phone
    );

    /**
     * Paths are sent exactly as written, so this posts to lower-case "addrecipient". Coordinates
     * travel as Strings, leaving their formatting and precision to the caller.
     */
    @FormUrlEncoded
    @POST("addrecipient")
    Observable<String> addRecipient(
            @Field("iMemberId") String iMemberId,
            @Field("vAddress") String vAddress,
            @Field("vName") String vName,
            @Field("vEmail") String vEmail,
            @Field("vPhone") String vPhone,
            @Field("PhoneCode") String PhoneCode,
            @Field("vLatitude") String vLatitude,
            @Field("vLongitude") String vLongitude
    );

    /**
     * Retrofit percent-encodes field values, so a free-text Reason containing spaces or & arrives
     * intact. Callers should pass raw text, because pre-encoded text would be encoded a second
     * time.
     */
    @FormUrlEncoded
    @POST("cancelBooking")
    Observable<String> cancelBooking(
            @Field("UserType") String UserType,
            @Field("iUserId") String iUserId,
            @Field("iCabBookingId") String iCabBookingId,
            @Field("Reason") String Reason
    );

    /**
     * This call keys its code as "iMsgCode", whereas requestToDrivers and sendRequestToDrivers
     * send a value under "msgCode"; the two spellings are separate keys.
     */
    @FormUrlEncoded
    @POST("cancelCabRequest")
    Observable<String> cancelCabRequest(
            @Field("iUserId") String iUserId,
            @Field("iMsgCode") String iMsgCode
    );

    /**
     * The reason goes under snake_case "cancel_reason", while cancelBooking uses "Reason"; each
     * call must keep its own key spelling.
     */
    @FormUrlEncoded
    @POST("cancelTrip")
    Observable<String> cancelTrip(
            @Field("UserType") String UserType,
            @Field("iUserId") String iUserId,
            @Field("iDriverId") String iDriverId,
            @Field("iTripId") String iTripId,
            @Field("cancel_reason") String cancel_reason
    );

    /**
     * With only one field, a null vLang produces an empty form body, since Retrofit drops null
     * fields.
     */
    @FormUrlEncoded
    @POST("changelanguagelabel")
    Observable<String> changeLanguageLabel(
            @Field("vLang") String vLang
    );

    @POST("checkAllPushnotification")
    Observable<String> checkAllPushnotification();

    /**
     * This is another parameterless POST with an empty body; nothing in this declaration
     * identifies the user.
     */
    @POST("checkAvailableShip")
    Observable<String> checkAvailableShip();

    /**
     * The path starts with a capital letter, and Retrofit does not change its case, so "CheckCard"
     * is requested exactly as spelled.
     */
    @FormUrlEncoded
    @POST("CheckCard")
    Observable<String> checkCard(
            @Field("iUserId") String iUserId

    );

    /**
     * The phone number is sent together with firebaseToken; if the token is null, that key is
     * omitted rather than sent empty.
     */
    @FormUrlEncoded
    @POST("CheckPhoneNumber")
    Observable<String> checkPhoneNumber(
            @Field("vPhone") String vPhone,
            @Field("firebaseToken") String firebaseToken
    );

    @FormUrlEncoded
    @POST("checkPopup")
    Observable<String> checkPopup(
            @Field("iUserId") String iUserId
    );

    /**
     * Fields are written in parameter order, here PromoCode then iUserId.
     */
    @FormUrlEncoded
    @POST("CheckPromoCode")
    Observable<String> checkPromoCode(
            @Field("PromoCode") String PromoCode,
            @Field("iUserId") String iUserId
    );

    /**
     * SelectedTime is passed as already formatted text. This interface applies no date conversion,
     * so its format and time zone are set by the caller.
     */
    @FormUrlEncoded
    @POST("checkSurgePrice")
    Observable<String> checkSurgePrice(
            @Field("SelectedCarTypeID") String SelectedCarTypeID,
            @Field("SelectedTime") String SelectedTime
    );

    /**
     * fAmount is a String, so the decimal separator is whatever the caller formats. For example,
     * 15000.5 formatted in a comma-decimal locale would be sent as "15000,5".
     */
    @FormUrlEncoded
    @POST("collectTip")
    Observable<String> collectTip(
            @Field("iTripId") String iTripId,
            @Field("iMemberId") String iMemberId,
            @Field("fAmount") String fAmount
    );

    @FormUrlEncoded
    @POST("confirmReceiverLocation")
    Observable<String> confirmReceiverLocation(
            @Field("iUserId") String iUserId,
            @Field("vMobile") String vMobile,
            @Field("vName") String vName
    );

    /**
     * The contact is identified by iEmergencyId together with iUserId. Both are Strings, so
     * numeric ids must be converted before the call.
     */
    @FormUrlEncoded
    @POST("deleteEmergencyContacts")
    Observable<String> deleteEmergencyContacts(
            @Field("iUserId") String iUserId,
            @Field("iEmergencyId") String iEmergencyId
    );

    /**
     * Unlike deleteEmergencyContacts, this call sends only the recipient id and no user key.
     */
    @FormUrlEncoded
    @POST("deleterecipient")
    Observable<String> deleteRecipient(
            @Field("iRecipientId") String iRecipientId
    );

    /**
     * The user is keyed as iMemberId plus UserType rather than iUserId; the same member-style key
     * recurs in getFAQ, staticPage and both transaction history calls.
     */
    @FormUrlEncoded
    @POST("displayFare")
    Observable<String> displayFare(
            @Field("iMemberId") String iMemberId,
            @Field("UserType") String UserType
    );

    @FormUrlEncoded
    @POST("displayuservehicles")
    Observable<String> displayUserVehicles(
            @Field("iUserId") String iUserId
    );

    /**
     * Retrofit pairs the sixteen String arguments with their annotations by position. Swapping two
     * arguments at a call site, such as DestLatitude and PickUpLatitude, still compiles but sends
     * the wrong values.
     */
    @FormUrlEncoded
    @POST("estimateFareNew")
    Observable<String> estimateFareNew(
            @Field("iUserId") String iUserId,
            @Field("SelectedCar") String SelectedCar,
            @Field("tripTypeSecond") String tripTypeSecond,
            @Field("tripType") String tripType,
            @Field("eType_promo") String eType_promo,
            @Field("fDiscount") String fDiscount,
            @Field("appliedPromoCode") String appliedPromoCode,
            @Field("DestLatitude") String DestLatitude,
            @Field("DestLongitude") String DestLongitude,
            @Field("PickUpLatitude") String PickUpLatitude,
            @Field("PickUpLongitude") String PickUpLongitude,
            @Field("distance") String distance,
            @Field("distanceBike") String distanceBike,
            @Field("time") String time,
            @Field("timeBike") String timeBike,
            @Field("cartype") String cartype

    );

    @Multipart
    @POST("estimateFareShip")
    Observable<String> estimateFareShip(
            @Part("iUserId") RequestBody iUserId,
            @Part("vehicleTypeId") RequestBody vehicleTypeId,
            @Part("tripType") RequestBody tripType,
            @Part("distance") RequestBody distance,
            @Part("time") RequestBody time,
            @Part("eType_promo") RequestBody eType_promo,
            @Part("fDiscount") RequestBody fDiscount,
            @Part("appliedPromoCode") RequestBody appliedPromoCode,
            @Part("pickUpLatitude") RequestBody pickUpLatitude,
            @Part("pickUpLongitude") RequestBody pickUpLongitude,
            @Part("placeArray") RequestBody placeArray
    );

    /**
     * AppVersion is sent exactly as given; this declaration attaches no version on its own.
     */
    @FormUrlEncoded
    @POST("generalConfigData")
    Observable<String> generalConfigData(
            @Field("UserType") String UserType,
            @Field("AppVersion") String AppVersion
    );

    /**
     * vStripeToken and CardNo are plain form fields, and Retrofit applies no masking, so whatever
     * the caller passes is sent as is.
     */
    @FormUrlEncoded
    @POST("GenerateCustomer")
    Observable<String> generateCustomer(
            @Field("iUserId") String iUserId,
            @Field("vStripeToken") String vStripeToken,
            @Field("UserType") String UserType,
            @Field("CardNo") String CardNo
    );

    @FormUrlEncoded
    @POST("getBanners")
    Observable<String> getBanners(
            @Field("stateName") String stateName
    );

    /**
     * The Java name and the path differ: this method posts to "checkBookings". page is a String,
     * so the caller converts page numbers, e.g. String.valueOf(2) gives "2".
     */
    @FormUrlEncoded
    @POST("checkBookings")
    Observable<String> getBookingHistory(
            @Field("iUserId") String iUserId,
            @Field("UserType") String UserType,
            @Field("bookingType") String bookingType,
            @Field("page") String page
    );

    /**
     * This posts to "countryList" with an empty body; the "get" prefix in the method name does not
     * make it a GET request.
     */
    @POST("countryList")
    Observable<String> getCountryList();

    /**
     * Device type, app version and firebaseToken are sent together with the user id in one form
     * post.
     */
    @FormUrlEncoded
    @POST("getDetail")
    Observable<String> getDetail(
            @Field("iUserId") String iUserId,
            @Field("vDeviceType") String vDeviceType,
            @Field("AppVersion") String AppVersion,
            @Field("UserType") String UserType,
            @Field("firebaseToken") String firebaseToken
    );

    @FormUrlEncoded
    @POST("getDriverLocations")
    Observable<String> getDriverLocations(
            @Field("iDriverId") String iDriverId,
            @Field("UserType") String UserType
    );

    /**
     * This call overlaps estimateFareNew but sends "PromoCode" instead of "appliedPromoCode" and
     * carries no coordinates, so the two fare calls cannot be swapped for each other.
     */
    @FormUrlEncoded
    @POST("getEstimateFareDetailsArr")
    Observable<String> getEstimateFareDetailsArr(
            @Field("iUserId") String iUserId,
            @Field("distance") String distance,
            @Field("time") String time,
            @Field("tripTypeSecond") String tripTypeSecond,
            @Field("SelectedCar") String SelectedCar,
            @Field("PromoCode") String PromoCode,
            @Field("tripType") String tripType
    );

    @FormUrlEncoded
    @POST("getFAQ")
    Observable<String> getFAQ(
            @Field("iMemberId") String iMemberId,
            @Field("appType") String appType
    );

    /**
     * This is a parameterless POST sent with an empty body.
     */
    @POST("getInfoMomo")
    Observable<String> getInfoMomo();

    /**
     * This is the only GET in the interface; it carries no body and no query parameters, so the
     * request consists of the path alone.
     */
    @GET("userInvoiceInfoList")
    Observable<String> getInvoiceInfoList();

    /**
     * Both paging values are Strings, and page_size is snake case, unlike most keys; for example,
     * page "1" with page_size "20" is sent as page=1&page_size=20.
     */
    @FormUrlEncoded
    @POST("getListPushNotification")
    Observable<String> getListPushNotification(
            @Field("page") String page,
            @Field("page_size") String page_size
    );

    /**
     * This call shares PassengerLat, PassengerLon, PickUpAddress, eType, stateName, countryName
     * and cartype with loadAvailableCab. Here iUserId comes first, whereas loadAvailableCab puts
     * it third, so argument lists cannot be copied positionally between the two call sites.
     */
    @FormUrlEncoded
    @POST("getListShip")
    Observable<String> getListShip(
            @Field("iUserId") String iUserId,
            @Field("PassengerLat") String PassengerLat,
            @Field("PassengerLon") String PassengerLon,
            @Field("PickUpAddress") String PickUpAddress,
            @Field("eType") String eType,
            @Field("stateName") String stateName,
            @Field("countryName") String countryName,
            @Field("cartype") String cartype

    );

    /**
     * The four keys are the same, in the same order, as in getTransactionHistory; only the path
     * differs.
     */
    @FormUrlEncoded
    @POST("getPromoTransactionHistory")
    Observable<String> getPromoTransactionHistory(
            @Field("iMemberId") String iMemberId,
            @Field("UserType") String UserType,
            @Field("ListType") String ListType,
            @Field("page") String page
    );

    @FormUrlEncoded
    @POST("getPushNotificationDetail")
    Observable<String> getPushNotificationDetail(
            @Field("iPushnotificationId") String iPushnotificationId
    );

    @FormUrlEncoded
    @POST("getReceipt")
    Observable<String> getReceipt(
            @Field("UserType") String UserType,
            @Field("iTripId") String iTripId
    );

    /**
     * The path is lower case, like "addrecipient" and "deleterecipient".
     */
    @FormUrlEncoded
    @POST("getrecipients")
    Observable<String> getRecipients(
            @Field("iUserId") String iUserId
    );

    @FormUrlEncoded
    @POST("getRideDetail")
    Observable<String> getRideDetail(
            @Field("iUserId") String iUserId,
            @Field("iTripId") String iTripId,
            @Field("UserType") String UserType
    );

    /**
     * page comes before rideType here, whereas getBookingHistory puts bookingType before page;
     * positional arguments must follow each signature.
     */
    @FormUrlEncoded
    @POST("getRideHistory")
    Observable<String> getRideHistory(
            @Field("iUserId") String iUserId,
            @Field("UserType") String UserType,
            @Field("page") String page,
            @Field("rideType") String rideType
    );

    @FormUrlEncoded
    @POST("getTempReceiverLocation")
    Observable<String> getTempReceiverLocation(
            @Field("iTempReceiverId") String iTempReceiverId
    );

    @FormUrlEncoded
    @POST("getTransactionHistory")
    Observable<String> getTransactionHistory(
            @Field("iMemberId") String iMemberId,
            @Field("UserType") String UserType,
            @Field("ListType") String ListType,
            @Field("page") String page
    );

    @FormUrlEncoded
    @POST("GetURLNL")
    Observable<String> getURLNL(
            @Field("iUserId") String iUserId,
            @Field("fAmount") String fAmount,
            @Field("UserType") String UserType
    );

    /**
     * The member's kind is keyed as "memberType" rather than the "UserType" most calls send.
     */
    @FormUrlEncoded
    @POST("getUploadAvatarUrl")
    Observable<String> getUploadAvatarUrl(
            @Field("memberType") String memberType,
            @Field("iMemberId") String iMemberId,
            @Field("vImageName") String vImageName
    );

    /**
     * The user is keyed as "userId" in camel case, unlike the "iUserId" used by most other calls.
     */
    @FormUrlEncoded
    @POST("getUploadIdUrl")
    Observable<String> getUploadIdUrl(
            @Field("userId") String userId,
            @Field("vImageName") String vImageName
    );

    /**
     * This parameterless POST goes out with an empty body, unlike updateUserVehicleDetails, which
     * posts its values as fields.
     */
    @POST("getUserVehicleDetails")
    Observable<String> getUserVehicleDetails();

    @FormUrlEncoded
    @POST("imageVerify")
    Observable<String> imageVerify(
            @Field("userId") String userId
    );

    /**
     * Either Email or Phone may be null; a null one is left out of the form body, and only the
     * other key is sent.
     */
    @FormUrlEncoded
    @POST("isUserExist")
    Observable<String> isUserExist(
            @Field("Email") String Email,
            @Field("Phone") String Phone
    );

    /**
     * sortByDefault is a primitive int, so unlike the String fields it can never be omitted.
     * Retrofit sends its decimal text, e.g. 0 becomes "sortByDefault=0".
     */
    @FormUrlEncoded
    @POST("loadAvailableCab")
    Observable<String> loadAvailableCab(
            @Field("PassengerLat") String PassengerLat,
            @Field("PassengerLon") String PassengerLon,
            @Field("iUserId") String iUserId,
            @Field("PickUpAddress") String PickUpAddress,
            @Field("stateName") String stateName,
            @Field("countryName") String countryName,
            @Field("cartype") String cartype,
            @Field("iVehicleTypeId") String iVehicleTypeId,
            @Field("eType") String eType,
            @Field("byVehicleType") String byVehicleType,
            @Field("sortByDefault") int sortByDefault
    );

    @FormUrlEncoded
    @POST("loadEmergencyContacts")
    Observable<String> loadEmergencyContacts(
            @Field("iUserId") String iUserId
    );


    /**
     * This is a parameterless POST sent with an empty body.
     */
    @POST("loadPackageTypes")
    Observable<String> loadPackageTypes();

    /**
     * date is preformatted text; no conversion happens in this declaration.
     */
    @FormUrlEncoded
    @POST("loadTimeLimo")
    Observable<String> loadTimeLimo(
            @Field("date") String date
    );

    /**
     * This call sends eLoginType and iFBId. loginWithPhoneNumber also sends iFBId but no
     * eLoginType, and signup names the same kind of id "vFbId".
     */
    @FormUrlEncoded
    @POST("LoginWithFB")
    Observable<String> loginWithFB(
            @Field("vName") String vName,
            @Field("vLastName") String vLastName,
            @Field("vEmail") String vEmail,
            @Field("iFBId") String iFBId,
            @Field("eLoginType") String eLoginType,
            @Field("vDeviceType") String vDeviceType,
            @Field("UserType") String UserType,
            @Field("vCurrency") String vCurrency,
            @Field("vLang") String vLang
    );

    @FormUrlEncoded
    @POST("LoginWithPhoneNumber")
    Observable<String> loginWithPhoneNumber(
            @Field("vPhone") String vPhone,
            @Field("vName") String vName,
            @Field("vLastName") String vLastName,
            @Field("vEmail") String vEmail,
            @Field("vInviteCode") String vInviteCode,
            @Field("iFBId") String iFBId,
            @Field("vDeviceType") String vDeviceType,
            @Field("UserType") String UserType,
            @Field("vCurrency") String vCurrency,
            @Field("vLang") String vLang,
            @Field("firebaseToken") String firebaseToken
    );

    /**
     * Two overloads post to the same "promo" path; this one sends only userId.
     */
    @FormUrlEncoded
    @POST("promo")
    Observable<String> promo(
            @Field("userId") String userId
    );

    /**
     * carType is an int, so it is always present in the body, e.g. 2 becomes "carType=2". The only
     * difference on the wire between the overloads is whether that key appears.
     */
    @FormUrlEncoded
    @POST("promo")
    Observable<String> promo(
            @Field("userId") String userId,
            @Field("carType") int carType
    );
    @FormUrlEncoded
    @POST("requestResetPassword")
    Observable<String> requestResetPassword(
            @Field("vEmail") String vEmail,
            @Field("UserType") String UserType
    );

    /**
     * Like estimateFareShip, this call is multipart, with 25 parts, so every argument must be a
     * RequestBody and a null one is left out. PickUpLongitude precedes PickUpLatitude in the
     * signature. It shares many keys with the form-encoded sendRequestToDrivers, but it posts to a
     * different path with a different encoding.
     */
    @Multipart
    @POST("requestToDrivers")
    Observable<String> requestToDrivers(
            @Part("driverIds") RequestBody driverIds,
            @Part("userId") RequestBody userId,
            @Part("msgCode") RequestBody msgCode,
            @Part("driverMethod") RequestBody driverMethod,
            @Part("CashPayment") RequestBody CashPayment,
            @Part("SelectedCarTypeID") RequestBody SelectedCarTypeID,
            @Part("PickUpLongitude") RequestBody PickUpLongitude,
            @Part("PickUpLatitude") RequestBody PickUpLatitude,
            @Part("PromoCode") RequestBody PromoCode,
            @Part("eType") RequestBody eType,
            @Part("PickUpAddress") RequestBody PickUpAddress,
            @Part("total_fare") RequestBody total_fare,
            @Part("total_fare_old") RequestBody total_fare_old,
            @Part("stateName") RequestBody stateName,
            @Part("countryName") RequestBody countryName,
            @Part("requestId") RequestBody requestId,
            @Part("totalIdriverIds") RequestBody totalIdriverIds,
            @Part("distance") RequestBody distance,
            @Part("iSendTripInvoice") RequestBody iSendTripInvoice,
            @Part("tripType") RequestBody tripType,
            @Part("placeArray") RequestBody placeArray,
            @Part("cod") RequestBody cod,
            @Part("personPay") RequestBody personPay,
            @Part("noteToDriver") RequestBody noteToDriver,
            @Part("workPurpose") RequestBody workPurpose
    );

    /**
     * The Java name and the path differ: this method posts to "saveInvoiceInfo". invoiceInfoId and
     * iDefault are Strings like every other field here.
     */
    @FormUrlEncoded
    @POST("saveInvoiceInfo")
    Observable<String> saveTaxInfo(
            @Field("iUserId") String iUserId,
            @Field("fullName") String fullName,
            @Field("companyName") String companyName,
            @Field("companyAddress") String companyAddress,
            @Field("taxCode") String taxCode,
            @Field("email") String email,
            @Field("invoiceInfoId") String invoiceInfoId,
            @Field("iDefault") String iDefault
    );

    @FormUrlEncoded
    @POST("ScheduleARide")
    Observable<String> scheduleARide(
            @Field("iUserId") String iUserId,
            @Field("pickUpLocAdd") String pickUpLocAdd,
            @Field("pickUpLatitude") String pickUpLatitude,
            @Field("pickUpLongitude") String pickUpLongitude,
            @Field("tripTypeSecond") String tripTypeSecond,
            @Field("tripType") String tripType,
            @Field("destLocAdd") String destLocAdd,
            @Field("destLatitude") String destLatitude,
            @Field("destLongitude") String destLongitude,
            @Field("scheduleDate") String scheduleDate,
            @Field("iVehicleTypeId") String iVehicleTypeId,
            @Field("TimeZone") String TimeZone,
            @Field("CashPayment") String CashPayment,
            @Field("PickUpAddGeoCodeResult") String PickUpAddGeoCodeResult,
            @Field("DestAddGeoCodeResult") String DestAddGeoCodeResult,
            @Field("stateName") String stateName,
            @Field("countryName") String countryName,
            @FieldMap Map<String, String> postDataParams,
            @Field("iRemainAmount") String iRemainAmount,
            @Field("date") String date,
            @Field("vTitle") String vTitle,
            @Field("iAmount") String iAmount,
            @Field("eType") String eType,
            @Field("PromoCode") String PromoCode,
            @Field("Quantity") String Quantity,
            @Field("distance") String distance,
            @Field("noteToDriver") String noteToDriver,
            @Field("iSendTripInvoice") String iSendTripInvoice,
            @Field("iPackageTypeId") String iPackageTypeId,
            @Field("vReceiverName") String vReceiverName,
            @Field("vReceiverMobile") String vReceiverMobile,
            @Field("tPickUpIns") String tPickUpIns,
            @Field("tDeliveryIns") String tDeliveryIns,
            @Field("tPackageDetails") String tPackageDetails,
            @Field("workPurpose") String workPurpose
    );

    @FormUrlEncoded
    @POST("sendAlertToEmergencyContacts")
    Observable<String> sendAlertToEmergencyContacts(
            @Field("iUserId") String iUserId,
            @Field("iTripId") String iTripId
    );

    /**
     * message and subject are free text; Retrofit percent-encodes them, so newlines and &
     * characters arrive intact.
     */
    @FormUrlEncoded
    @POST("sendContactQuery")
    Observable<String> sendContactQuery(
            @Field("UserType") String UserType,
            @Field("UserId") String UserId,
            @Field("message") String message,
            @Field("subject") String subject
    );

    /**
     * The Java parameter pickUpLatitude is sent under "PickUpLatitude", because only the
     * annotation sets the key. The destination keys and the package and receiver keys appear here
     * but not in requestToDrivers.
     */
    @FormUrlEncoded
    @POST("sendRequestToDrivers")
    Observable<String> sendRequestToDrivers(
            @Field("userId") String userId,
            @Field("tripType") String tripType,
            @Field("tripTypeSecond") String tripTypeSecond,
            @Field("CashPayment") String CashPayment,
            @Field("noteToDriver") String noteToDriver,
            @Field("iSendTripInvoice") String iSendTripInvoice,
            @Field("PickUpAddress") String PickUpAddress,
            @Field("total_fare") String total_fare,
            @Field("total_fare_old") String total_fare_old,
            @Field("driverIds") String driverIds,
            @Field("SelectedCarTypeID") String SelectedCarTypeID,
            @Field("DestLatitude") String DestLatitude,
            @Field("DestLongitude") String DestLongitude,
            @Field("DestAddress") String DestAddress,
            @Field("PickUpLatitude") String pickUpLatitude,
            @Field("PickUpLongitude") String PickUpLongitude,
            @Field("distance") String distance,
            @Field("stateName") String stateName,
            @Field("countryName") String countryName,
            @Field("requestId") String requestId,
            @Field("totalIdriverIds") String totalIdriverIds,
            @Field("eType") String eType,
            @Field("iPackageTypeId") String iPackageTypeId,
            @Field("vReceiverName") String vReceiverName,
            @Field("vReceiverMobile") String vReceiverMobile,
            @Field("tPickUpIns") String tPickUpIns,
            @Field("tDeliveryIns") String tDeliveryIns,
            @Field("tPackageDetails") String tPackageDetails,
            @Field("PromoCode") String PromoCode,
            @Field("PickUpAddGeoCodeResult") String PickUpAddGeoCodeResult,
            @Field("DestAddGeoCodeResult") String DestAddGeoCodeResult,
            @Field("driverMethod") String driverMethod,
            @Field("msgCode") String msgCode,
            @Field("time") String time,
            @Field("workPurpose") String workPurpose
    );

    /**
     * Amount is a String, so its formatting is left to the caller.
     */
    @FormUrlEncoded
    @POST("sendRequestToMomo")
    Observable<String> sendRequestToMomo(
            @Field("phonenumber") String phonenumber,
            @Field("tokendata") String tokendata,
            @Field("iMemberId") String iMemberId,
            @Field("UserType") String UserType,
            @Field("Amount") String Amount
    );

    /**
     * tMessage is free text and is percent-encoded by Retrofit before sending.
     */
    @FormUrlEncoded
    @POST("SendTripMessageNotification")
    Observable<String> sendTripMessageNotification(
            @Field("UserType") String UserType,
            @Field("iFromMemberId") String iFromMemberId,
            @Field("iToMemberId") String iToMemberId,
            @Field("tMessage") String tMessage,
            @Field("iTripId") String iTripId
    );

    /**
     * All six values are Strings, including flag-like ones, so the caller chooses their text
     * representation; code is whatever value the caller supplies.
     */
    @FormUrlEncoded
    @POST("sendVerificationSMS")
    Observable<String> sendVerificationSMS(
            @Field("mobileNo") String mobileNo,
            @Field("reqType") String reqType,
            @Field("code") String code,
            @Field("iMemberId") String iMemberId,
            @Field("userType") String userType,
            @Field("isSendToZalo") String isSendToZalo
    );

    /**
     * vPassword is posted as an ordinary form field. Retrofit does not hash or hide it, so its
     * protection depends on the transport the HTTP client uses.
     */
    @FormUrlEncoded
    @POST("signIn")
    Observable<String> signIn(
            @Field("vEmail") String vEmail,
            @Field("vPassword") String vPassword,
            @Field("vDeviceType") String vDeviceType,
            @Field("UserType") String UserType,
            @Field("vCurrency") String vCurrency,
            @Field("vLang") String vLang,
            @Field("firebaseToken") String firebaseToken
    );


    /**
     * This call has fifteen fields; the social id key is "vFbId" here but "iFBId" in the login
     * calls.
     */
    @FormUrlEncoded
    @POST("signup")
    Observable<String> signup(
            @Field("vName") String vName,
            @Field("vLastName") String vLastName,
            @Field("vEmail") String vEmail,
            @Field("vPhone") String vPhone,
            @Field("vPassword") String vPassword,
            @Field("PhoneCode") String PhoneCode,
            @Field("CountryCode") String CountryCode,
            @Field("vDeviceType") String vDeviceType,
            @Field("vInviteCode") String vInviteCode,
            @Field("UserType") String UserType,
            @Field("vCurrency") String vCurrency,
            @Field("vLang") String vLang,
            @Field("firebaseToken") String firebaseToken,
            @Field("vFbId") String vFbId,
            @Field("eSignUpType") String eSignUpType
    );

    @FormUrlEncoded
    @POST("staticPage")
    Observable<String> staticPage(
            @Field("iPageId") String iPageId,
            @Field("appType") String appType,
            @Field("iMemberId") String iMemberId
    );

    /**
     * rating is a String, so a value like 4.5 must be formatted by the caller. The trip key is
     * spelled "tripID" here, unlike the "iTripId" key of other trip calls.
     */
    @FormUrlEncoded
    @POST("submitRating")
    Observable<String> submitRating(
            @Field("iGeneralUserId") String iGeneralUserId,
            @Field("tripID") String tripID,
            @Field("rating") String rating,
            @Field("message") String message,
            @Field("UserType") String UserType
    );

    /**
     * The coordinate keys are lower case "latitude" and "longitude", unlike the "Latitude" and
     * "Longitude" of addDestination.
     */
    @FormUrlEncoded
    @POST("updatePassengerLocation")
    Observable<String> updatePassengerLocation(
            @Field("iUserId") String iUserId,
            @Field("latitude") String latitude,
            @Field("longitude") String longitude
    );

    /**
     * The user is keyed as "UserID", a third spelling beside "UserId" and "iUserId". The new and
     * current passwords travel as plain form fields.
     */
    @FormUrlEncoded
    @POST("updatePassword")
    Observable<String> updatePassword(
            @Field("UserID") String UserID,
            @Field("pass") String pass,
            @Field("CurrentPassword") String CurrentPassword,
            @Field("UserType") String UserType
    );

    @FormUrlEncoded
    @POST("updateUserProfileDetail")
    Observable<String> updateUserProfileDetail(
            @Field("iMemberId") String iMemberId,
            @Field("vName") String vName,
            @Field("vLastName") String vLastName,
            @Field("vPhone") String vPhone,
            @Field("vPhoneCode") String vPhoneCode,
            @Field("vCountry") String vCountry,
            @Field("vEmail") String vEmail,
            @Field("CurrencyCode") String CurrencyCode,
            @Field("LanguageCode") String LanguageCode,
            @Field("UserType") String UserType
    );

    @FormUrlEncoded
    @POST("UpdateUserVehicleDetails")
    Observable<String> updateUserVehicleDetails(
            @Field("iUserId") String iUserId,
            @Field("iMakeId") String iMakeId,
            @Field("iModelId") String iModelId,
            @Field("iYear") String iYear,
            @Field("vColour") String vColour
    );

    /**
     * This call is form-encoded and carries only the text vImageName, not file bytes. tSessionId
     * and the General* values travel as ordinary fields.
     */
    @FormUrlEncoded
    @POST("uploadImage")
    Observable<String> uploadImage(
            @Field("iMemberId") String iMemberId,
            @Field("tSessionId") String tSessionId,
            @Field("GeneralUserType") String GeneralUserType,
            @Field("GeneralMemberId") String GeneralMemberId,
            @Field("GeneralDeviceType") String GeneralDeviceType,
            @Field("GeneralAppVersion") String GeneralAppVersion,
            @Field("AppName") String AppName,
            @Field("vImageName") String vImageName
    );

    /**
     * This call uses the same session keys as uploadImage plus typeImage, and it sends both userId
     * and iMemberId as separate keys.
     */
    @FormUrlEncoded
    @POST("verifyCod")
    Observable<String> verifyCod(
            @Field("typeImage") String typeImage,
            @Field("userId") String userId,
            @Field("iMemberId") String iMemberId,
            @Field("tSessionId") String tSessionId,
            @Field("GeneralUserType") String GeneralUserType,
            @Field("GeneralMemberId") String GeneralMemberId,
            @Field("GeneralDeviceType") String GeneralDeviceType,
            @Field("GeneralAppVersion") String GeneralAppVersion,
            @Field("AppName") String AppName,
            @Field("vImageName") String vImageName
    );

}
