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

import t4.f_2;

public interface APIService {

    /**
     * This key is spelled "UserId", while most other endpoints use "iUserId". Keep each endpoint's
     * spelling as it is.
     */
    @FormUrlEncoded
    @POST("addDestination")
    f_2<String> addDestination(
            @Field("UserId") String UserId,
            @Field("Latitude") String Latitude,
            @Field("Longitude") String Longitude,
            @Field("Address") String Address,
            @Field("iDriverId") String iDriverId,
            @Field("UserType") String UserType
    );

    @FormUrlEncoded
    @POST("addEmergencyContacts")
    f_2<String> addEmergencyContacts(
            @Field("iUserId") String iUserId,
            @Field("vName") String vName,
            @Field("Phone") String Phone
    );

    /**
     * Coordinates go as caller-formatted strings, so the server receives whatever precision the
     * caller's string carries.
     */
    @FormUrlEncoded
    @POST("addrecipient")
    f_2<String> addRecipient(
            @Field("iMemberId") String iMemberId,
            @Field("vAddress") String vAddress,
            @Field("vName") String vName,
            @Field("vEmail") String vEmail,
            @Field("vPhone") String vPhone,
            @Field("PhoneCode") String PhoneCode,
            @Field("vLatitude") String vLatitude,
            @Field("vLongitude") String vLongitude
    );

    @FormUrlEncoded
    @POST("cancelBooking")
    f_2<String> cancelBooking(
            @Field("UserType") String UserType,
            @Field("iUserId") String iUserId,
            @Field("iCabBookingId") String iCabBookingId,
            @Field("Reason") String Reason
    );

    @FormUrlEncoded
    @POST("cancelCabRequest")
    f_2<String> cancelCabRequest(
            @Field("iUserId") String iUserId,
            @Field("iMsgCode") String iMsgCode
    );

    @FormUrlEncoded
    @POST("cancelTrip")
    f_2<String> cancelTrip(
            @Field("UserType") String UserType,
            @Field("iUserId") String iUserId,
            @Field("iDriverId") String iDriverId,
            @Field("iTripId") String iTripId,
            @Field("cancel_reason") String cancel_reason
    );

    @FormUrlEncoded
    @POST("changelanguagelabel")
    f_2<String> changeLanguageLabel(
            @Field("vLang") String vLang
    );

    @POST("checkAllPushnotification")
    f_2<String> checkAllPushnotification();

    @POST("checkAvailableShip")
    f_2<String> checkAvailableShip();

    /**
     * The path segment is sent exactly as written, so "CheckCard" and "checkCard" are different
     * paths.
     */
    @FormUrlEncoded
    @POST("CheckCard")
    f_2<String> checkCard(
            @Field("iUserId") String iUserId

    );

    @FormUrlEncoded
    @POST("CheckPhoneNumber")
    f_2<String> checkPhoneNumber(
            @Field("vPhone") String vPhone,
            @Field("firebaseToken") String firebaseToken
    );

    @FormUrlEncoded
    @POST("checkPopup")
    f_2<String> checkPopup(
            @Field("iUserId") String iUserId
    );

    @FormUrlEncoded
    @POST("CheckPromoCode")
    f_2<String> checkPromoCode(
            @Field("PromoCode") String PromoCode,
            @Field("iUserId") String iUserId
    );

    @FormUrlEncoded
    @POST("checkSurgePrice")
    f_2<String> checkSurgePrice(
            @Field("SelectedCarTypeID") String SelectedCarTypeID,
            @Field("SelectedTime") String SelectedTime
    );

    @FormUrlEncoded
    @POST("collectTip")
    f_2<String> collectTip(
            @Field("iTripId") String iTripId,
            @Field("iMemberId") String iMemberId,
            @Field("fAmount") String fAmount
    );

    @FormUrlEncoded
    @POST("confirmReceiverLocation")
    f_2<String> confirmReceiverLocation(
            @Field("iUserId") String iUserId,
            @Field("vMobile") String vMobile,
            @Field("vName") String vName
    );

    @FormUrlEncoded
    @POST("deleteEmergencyContacts")
    f_2<String> deleteEmergencyContacts(
            @Field("iUserId") String iUserId,
            @Field("iEmergencyId") String iEmergencyId
    );

    @FormUrlEncoded
    @POST("deleterecipient")
    f_2<String> deleteRecipient(
            @Field("iRecipientId") String iRecipientId
    );

    @FormUrlEncoded
    @POST("displayFare")
    f_2<String> displayFare(
            @Field("iMemberId") String iMemberId,
            @Field("UserType") String UserType
    );

    @FormUrlEncoded
    @POST("displayuservehicles")
    f_2<String> displayUserVehicles(
            @Field("iUserId") String iUserId
    );

    /**
     * Car and bike distance and time go as separate fields. Passing null for one drops only that
     * key.
     */
    @FormUrlEncoded
    @POST("estimateFareNew")
    f_2<String> estimateFareNew(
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

    /**
     * Each RequestBody becomes a form-data part named by its annotation and carries that body's
     * own media type. A null RequestBody drops the part. These keys are lower camel
     * ("pickUpLatitude"), unlike the "PickUpLatitude" in requestToDrivers.
     */
    @Multipart
    @POST("estimateFareShip")
    f_2<String> estimateFareShip(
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

    @FormUrlEncoded
    @POST("generalConfigData")
    f_2<String> generalConfigData(
            @Field("UserType") String UserType,
            @Field("AppVersion") String AppVersion
    );

    @FormUrlEncoded
    @POST("GenerateCustomer")
    f_2<String> generateCustomer(
            @Field("iUserId") String iUserId,
            @Field("vStripeToken") String vStripeToken,
            @Field("UserType") String UserType,
            @Field("CardNo") String CardNo
    );

    @FormUrlEncoded
    @POST("getBanners")
    f_2<String> getBanners(
            @Field("stateName") String stateName
    );

    /**
     * The method name differs from the path it posts to ("checkBookings"), so search by path when
     * matching server routes.
     */
    @FormUrlEncoded
    @POST("checkBookings")
    f_2<String> getBookingHistory(
            @Field("iUserId") String iUserId,
            @Field("UserType") String UserType,
            @Field("bookingType") String bookingType,
            @Field("page") String page
    );

    @POST("countryList")
    f_2<String> getCountryList();

    @FormUrlEncoded
    @POST("getDetail")
    f_2<String> getDetail(
            @Field("iUserId") String iUserId,
            @Field("vDeviceType") String vDeviceType,
            @Field("AppVersion") String AppVersion,
            @Field("UserType") String UserType,
            @Field("firebaseToken") String firebaseToken
    );

    @FormUrlEncoded
    @POST("getDriverLocations")
    f_2<String> getDriverLocations(
            @Field("iDriverId") String iDriverId,
            @Field("UserType") String UserType
    );

    @FormUrlEncoded
    @POST("getEstimateFareDetailsArr")
    f_2<String> getEstimateFareDetailsArr(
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
    f_2<String> getFAQ(
            @Field("iMemberId") String iMemberId,
            @Field("appType") String appType
    );

    @POST("getInfoMomo")
    f_2<String> getInfoMomo();

    /**
     * This is the only GET in this interface. It takes no arguments, so nothing from the caller
     * goes into the URL.
     */
    @GET("userInvoiceInfoList")
    f_2<String> getInvoiceInfoList();

    /**
     * Page numbers travel as strings, so the caller formats them. For example, page 2 with size 20
     * sends page=2&page_size=20.
     */
    @FormUrlEncoded
    @POST("getListPushNotification")
    f_2<String> getListPushNotification(
            @Field("page") String page,
            @Field("page_size") String page_size
    );

    @FormUrlEncoded
    @POST("getListShip")
    f_2<String> getListShip(
            @Field("iUserId") String iUserId,
            @Field("PassengerLat") String PassengerLat,
            @Field("PassengerLon") String PassengerLon,
            @Field("PickUpAddress") String PickUpAddress,
            @Field("eType") String eType,
            @Field("stateName") String stateName,
            @Field("countryName") String countryName,
            @Field("cartype") String cartype

    );

    @FormUrlEncoded
    @POST("getPromoTransactionHistory")
    f_2<String> getPromoTransactionHistory(
            @Field("iMemberId") String iMemberId,
            @Field("UserType") String UserType,
            @Field("ListType") String ListType,
            @Field("page") String page
    );

    @FormUrlEncoded
    @POST("getPushNotificationDetail")
    f_2<String> getPushNotificationDetail(
            @Field("iPushnotificationId") String iPushnotificationId
    );

    @FormUrlEncoded
    @POST("getReceipt")
    f_2<String> getReceipt(
            @Field("UserType") String UserType,
            @Field("iTripId") String iTripId
    );

    @FormUrlEncoded
    @POST("getrecipients")
    f_2<String> getRecipients(
            @Field("iUserId") String iUserId
    );

    @FormUrlEncoded
    @POST("getRideDetail")
    f_2<String> getRideDetail(
            @Field("iUserId") String iUserId,
            @Field("iTripId") String iTripId,
            @Field("UserType") String UserType
    );

    @FormUrlEncoded
    @POST("getRideHistory")
    f_2<String> getRideHistory(
            @Field("iUserId") String iUserId,
            @Field("UserType") String UserType,
            @Field("page") String page,
            @Field("rideType") String rideType
    );

    @FormUrlEncoded
    @POST("getTempReceiverLocation")
    f_2<String> getTempReceiverLocation(
            @Field("iTempReceiverId") String iTempReceiverId
    );

    @FormUrlEncoded
    @POST("getTransactionHistory")
    f_2<String> getTransactionHistory(
            @Field("iMemberId") String iMemberId,
            @Field("UserType") String UserType,
            @Field("ListType") String ListType,
            @Field("page") String page
    );

    @FormUrlEncoded
    @POST("GetURLNL")
    f_2<String> getURLNL(
            @Field("iUserId") String iUserId,
            @Field("fAmount") String fAmount,
            @Field("UserType") String UserType
    );

    @FormUrlEncoded
    @POST("getUploadAvatarUrl")
    f_2<String> getUploadAvatarUrl(
            @Field("memberType") String memberType,
            @Field("iMemberId") String iMemberId,
            @Field("vImageName") String vImageName
    );

    @FormUrlEncoded
    @POST("getUploadIdUrl")
    f_2<String> getUploadIdUrl(
            @Field("userId") String userId,
            @Field("vImageName") String vImageName
    );

    @POST("getUserVehicleDetails")
    f_2<String> getUserVehicleDetails();

    @FormUrlEncoded
    @POST("imageVerify")
    f_2<String> imageVerify(
            @Field("userId") String userId
    );

    @FormUrlEncoded
    @POST("isUserExist")
    f_2<String> isUserExist(
            @Field("Email") String Email,
            @Field("Phone") String Phone
    );

    /**
     * sortByDefault is a primitive int, so it is always sent; for example, 0 becomes
     * "sortByDefault=0". Only the String fields can be omitted by passing null.
     */
    @FormUrlEncoded
    @POST("loadAvailableCab")
    f_2<String> loadAvailableCab(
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
    f_2<String> loadEmergencyContacts(
            @Field("iUserId") String iUserId
    );


    @POST("loadPackageTypes")
    f_2<String> loadPackageTypes();

    @FormUrlEncoded
    @POST("loadTimeLimo")
    f_2<String> loadTimeLimo(
            @Field("date") String date
    );

    @FormUrlEncoded
    @POST("LoginWithFB")
    f_2<String> loginWithFB(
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
    f_2<String> loginWithPhoneNumber(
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
     * Both overloads post to the same "promo" path. This form never sends carType.
     */
    @FormUrlEncoded
    @POST("promo")
    f_2<String> promo(
            @Field("userId") String userId
    );

    /**
     * carType is a primitive, so this form always sends it. For example, 2 becomes "carType=2".
     */
    @FormUrlEncoded
    @POST("promo")
    f_2<String> promo(
            @Field("userId") String userId,
            @Field("carType") int carType
    );
    @FormUrlEncoded
    @POST("requestResetPassword")
    f_2<String> requestResetPassword(
            @Field("vEmail") String vEmail,
            @Field("UserType") String UserType
    );

    /**
     * This is the multipart counterpart of sendRequestToDrivers, but the field sets differ: it has
     * cod, personPay and placeArray, and lacks the destination and package fields. placeArray is a
     * single part, so any list must already be serialized into that one body.
     */
    @Multipart
    @POST("requestToDrivers")
    f_2<String> requestToDrivers(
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
     * This posts to "saveInvoiceInfo"; the Java name does not match the path.
     */
    @FormUrlEncoded
    @POST("saveInvoiceInfo")
    f_2<String> saveTaxInfo(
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
    f_2<String> scheduleARide(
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
    f_2<String> sendAlertToEmergencyContacts(
            @Field("iUserId") String iUserId,
            @Field("iTripId") String iTripId
    );

    @FormUrlEncoded
    @POST("sendContactQuery")
    f_2<String> sendContactQuery(
            @Field("UserType") String UserType,
            @Field("UserId") String UserId,
            @Field("message") String message,
            @Field("subject") String subject
    );

    /**
     * The Java parameter pickUpLatitude is sent as "PickUpLatitude". The annotation string is what
     * the server sees.
     */
    @FormUrlEncoded
    @POST("sendRequestToDrivers")
    f_2<String> sendRequestToDrivers(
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

    @FormUrlEncoded
    @POST("sendRequestToMomo")
    f_2<String> sendRequestToMomo(
            @Field("phonenumber") String phonenumber,
            @Field("tokendata") String tokendata,
            @Field("iMemberId") String iMemberId,
            @Field("UserType") String UserType,
            @Field("Amount") String Amount
    );

    @FormUrlEncoded
    @POST("SendTripMessageNotification")
    f_2<String> sendTripMessageNotification(
            @Field("UserType") String UserType,
            @Field("iFromMemberId") String iFromMemberId,
            @Field("iToMemberId") String iToMemberId,
            @Field("tMessage") String tMessage,
            @Field("iTripId") String iTripId
    );

    /**
     * This key is lowercase "userType"; elsewhere it is "UserType".
     */
    @FormUrlEncoded
    @POST("sendVerificationSMS")
    f_2<String> sendVerificationSMS(
            @Field("mobileNo") String mobileNo,
            @Field("reqType") String reqType,
            @Field("code") String code,
            @Field("iMemberId") String iMemberId,
            @Field("userType") String userType,
            @Field("isSendToZalo") String isSendToZalo
    );

    @FormUrlEncoded
    @POST("signIn")
    f_2<String> signIn(
            @Field("vEmail") String vEmail,
            @Field("vPassword") String vPassword,
            @Field("vDeviceType") String vDeviceType,
            @Field("UserType") String UserType,
            @Field("vCurrency") String vCurrency,
            @Field("vLang") String vLang,
            @Field("firebaseToken") String firebaseToken
    );


    /**
     * The Facebook id key here is "vFbId", while loginWithFB and loginWithPhoneNumber send
     * "iFBId".
     */
    @FormUrlEncoded
    @POST("signup")
    f_2<String> signup(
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
    f_2<String> staticPage(
            @Field("iPageId") String iPageId,
            @Field("appType") String appType,
            @Field("iMemberId") String iMemberId
    );

    @FormUrlEncoded
    @POST("submitRating")
    f_2<String> submitRating(
            @Field("iGeneralUserId") String iGeneralUserId,
            @Field("tripID") String tripID,
            @Field("rating") String rating,
            @Field("message") String message,
            @Field("UserType") String UserType
    );

    @FormUrlEncoded
    @POST("updatePassengerLocation")
    f_2<String> updatePassengerLocation(
            @Field("iUserId") String iUserId,
            @Field("latitude") String latitude,
            @Field("longitude") String longitude
    );

    /**
     * The id key is "UserID", with capital ID, unlike "UserId" in addDestination.
     */
    @FormUrlEncoded
    @POST("updatePassword")
    f_2<String> updatePassword(
            @Field("UserID") String UserID,
            @Field("pass") String pass,
            @Field("CurrentPassword") String CurrentPassword,
            @Field("UserType") String UserType
    );

    @FormUrlEncoded
    @POST("updateUserProfileDetail")
    f_2<String> updateUserProfileDetail(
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
    f_2<String> updateUserVehicleDetails(
            @Field("iUserId") String iUserId,
            @Field("iMakeId") String iMakeId,
            @Field("iModelId") String iModelId,
            @Field("iYear") String iYear,
            @Field("vColour") String vColour
    );

    @FormUrlEncoded
    @POST("uploadImage")
    f_2<String> uploadImage(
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
     * userId and iMemberId are separate keys here, and both are sent when non-null.
     */
    @FormUrlEncoded
    @POST("verifyCod")
    f_2<String> verifyCod(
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
