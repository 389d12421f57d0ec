/*
 * Declares the Retrofit service that the app's HTTP calls go through, as built by
 * ConnUtils.getRestEndpointInterface. Each method maps to one path under the adapter's base URL,
 * and its annotations turn arguments into query parameters, headers, path segments, form fields,
 * JSON bodies or multipart parts. Every method returns a value instead of taking a callback, so a
 * call blocks until the reply is converted and throws on network or conversion errors;
 * RemoteServices therefore calls them from background tasks. Methods that return Response give
 * back the raw reply for the caller to parse.
 */
package org.renralor.android.g4partner.connection;

import com.google.gson.JsonObject;

import java.util.List;

import org.renralor.android.g4partner.model.Banner;
import org.renralor.android.g4partner.model.Card;
import org.renralor.android.g4partner.model.CardTemplate;
import org.renralor.android.g4partner.model.Message;
import org.renralor.android.g4partner.model.News;
import org.renralor.android.g4partner.model.ParkingLot;
import org.renralor.android.g4partner.model.Poi;
import org.renralor.android.g4partner.model.PoiReszletek;
import org.renralor.android.g4partner.model.PushLongMessage;
import org.renralor.android.g4partner.model.Traffipax;
import org.renralor.android.g4partner.model.TranslationBase;
import org.renralor.android.g4partner.model.user.RegistrationResponse;
import org.renralor.android.g4partner.parking.model.ParkingZone;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

/**
 * Interface for calls.
 */
public interface RestEndpointInterface {

    /**
     * The credentials string goes unchanged into the Authorization header, and the int reply is
     * the converted response body.
     */
    @GET("/spormanomain/mobilapp/forgalmipont.php")
    int getForgalmiPont(@Header("Authorization") String credentials);

    /**
     * The converter serializes the ParkingLot as the request body.
     */
    @POST("/spormanomain/mobilapp/android_parkinglot_send.php")
    int addUpdateParkingLot(@Body ParkingLot parkingLot);

    // SYNC
    @GET("/spormanomain/mobilapp/android_{type}_sync.php?g4=true")
    Response getTypeList(@Path("type") String type, @Query("mdate") int mdate);

    // SYNC
    @GET("/spormanomain/mobilapp/android_banner_sync_new.php?g4=true")
    List<Banner> getBanners(@Query("lat") double lat, @Query("lon") double lon);

    // SYNC
    @GET("/spormanomain/mobilapp/android_alert_sync.php")
    List<Traffipax> getAlerts(@Query("mdate") int mdate);

    // SYNC
    @GET("/spormanomain/mobilapp/android_message_sync.php")
    List<Message> getMessagesFromServer(@Query("lat") double lat, @Query("lon") double lon, @Query("ids") String ids, @Query("catids") String catids);
    /**
     * Fields of an interface are implicitly public static final. The two names differ in spelling,
     * TRAFFY versus TRAFFI, so callers must use them as written.
     */
    public static final String TRAFFY_TYPE_DELETE  = "torol";
    public static final String TRAFFI_TYPE_UPDATE = "megerosit";

    // SYNC
    @GET("/spormanomain/mobilapp/android_news_sync.php")
    News getNewsFromServer();

    /**
     * The reply body is returned as a String, not mapped to a model.
     */
    @GET("/spormanomain/mobilapp/message_feedback.php")
    public String sendMessageFeedbackToServer(@Query("userId") int userId, @Query("messageId") int messageId);

    /**
     * Query parameters from the annotation, such as email, are appended after the fixed
     * os=android, while the Poi itself travels as the body.
     */
    @POST("/spormanomain/mobilapp/android_poi_bekuld.php?os=android")
    public int sendPoiToServer(@Query("email") String email, @Body Poi poi);

    /**
     * The item to delete is identified only by the PoiReszletek body.
     */
    @POST("/spormanomain/mobilapp/android_poi_torol.php?os=android")
    public int deletePoiFromServer(@Body PoiReszletek poiReszletek);

    /**
     * The vote is sent as a double, so a fractional value such as 3.5 is passed through unchanged.
     */
    @GET("/spormanomain/mobilapp/vote_poi.php")
    public Response votePoi(@Query("email") String email, @Query("poiId") int poiId, @Query("voteNum") double voteNum);

    /**
     * Every request carries the fixed auth and platform parameters, followed by the annotated
     * ones. The int reply is what RemoteServices stores back as pushSenderId.
     */
    @GET("/spormanomain/mobilapp/push-reg.php?auth=YOUR_PUSH_AUTH_TOKEN&platform=android")
    public int sendPushLocationUpdate(@Query("token") String mToken, @Query("lat") double latitude, @Query("lon") double longitude, @Query("email") String email, @Query("tel") String tel, @Query("pushSenderId") int pushSenderId);

    @GET("/spormanomain/mobilapp/get_push_longmessage.php")
    public PushLongMessage getLongMessageFromServer(@Query("id") String mPushId);

    /**
     * This method and sendTraffiToServer share the same path and the same GET verb. They differ
     * only in the query parameters they send.
     */
    @GET("/spormanomain/mobilapp/android_traffi_bekuld.php?os=android")
    public int sendTraffiToFeedbackServer(@Query("action") String mType, @Query("id") int mId, @Query("email") String email);

    /**
     * Any values you pass here are placed in the URL, not in a request body.
     */
    @GET("/spormanomain/mobilapp/android_traffi_bekuld.php?os=android")
    public int sendTraffiToServer(@Query("lat") double lat, @Query("lon") double lon, @Query("tipus") String tipus, @Query("kat") String kat, @Query("email") String email, @Query("addInfo") String addInfo);

    /**
     * This uses the same push-reg path but without platform=android, and it reports a push id
     * received instead of registering.
     */
    @GET("/spormanomain/mobilapp/push-reg.php?auth=YOUR_PUSH_AUTH_TOKEN")
    public Response sendPushReceivedFeedback(@Query("pushid") int pushId);

    // LOGIN
    @GET("/spormanomain/mobilapp/user_login.php")
    public int authUser(@Header("Authorization") String credentials);

    /**
     * The argument named pushSenderId is sent under the query name userId.
     */
    @GET("/spormanomain/mobilapp/put_user_data.php")
    public Response putUserDataToServer(@Query("userId") int pushSenderId, @Query("username") String username, @Query("email") String email);

    // FILE UPLOAD
    @Multipart
    @POST("/spormanomain/mobilapp/android_parkinglot_image_send.php")
    public String uploadImageForParkingLot(@Part("image") TypedFile image, @Query("id") int parkingLotId);

    // TRANSLATION
    @GET("/language/translate/v2?key=YOUR_GOOGLE_API_KEY")
    public TranslationBase getGoogleTranslateText(@Query("source") String source, @Query("target") String target, @Query("q") String text);

    // LOYALTY CARD API

    @GET("/spormanomain/mobilapp/get_loyalty_cards.php")
    List<CardTemplate> getCardTemplates();

    /**
     * The card endpoints authenticate with a Token header, not with Authorization.
     */
    @GET("/spormanomain/mobilapp/get_user_cards.php")
    List<Card> getUserCards(@Header("Token") String mToken);

    /**
     * The JsonObject reply is not mapped to a model, so the caller must read its fields by name.
     */
    @POST("/spormanomain/mobilapp/upload_card_data.php")
    JsonObject putCardToServer(@Body Card card,@Header("Token") String token);

    /**
     * This shares its path with putFrontCardImage. The multipart part name, back or front, selects
     * the side, and card_id travels in the query.
     */
    @Multipart
    @POST("/spormanomain/mobilapp/upload_card_image.php")
    JsonObject putBackCardImage(@Part("back") TypedFile back, @Query("card_id") int cardId,  @Header("Token") String token);

    /**
     * This matches putBackCardImage except that the part is named front.
     */
    @Multipart
    @POST("/spormanomain/mobilapp/upload_card_image.php")
    JsonObject putFrontCardImage(@Part("front") TypedFile front, @Query("card_id") int cardId,  @Header("Token") String token);


    /**
     * The deletion is done with a GET request, using the token header and card_id.
     */
    @GET("/spormanomain/mobilapp/delete_card.php")
    JsonObject deleteCardFromServer(@Header("Token") String token, @Query("card_id") int cardId);

    /**
     * The card is identified by card_id in the query, while its updated fields travel as the body.
     */
    @POST("/spormanomain/mobilapp/update_card.php")
    JsonObject updateCardOnServer(@Body Card card,@Header("Token") String mToken, @Query("card_id") int id);

    /**
     * The fixed query parameters limit predictions to Hungarian language and to the hu country
     * component. Only the typed input varies between calls.
     */
    @GET("/maps/api/place/autocomplete/json?sensor=false&language=hu&components=country:hu&key=YOUR_GOOGLE_API_KEY")
    Response getGoogleApiPredictions(@Query("input") String input);

    /**
     * Unlike most endpoints here, this path has no /spormanomain prefix.
     */
    @GET("/parking_purchases/search_parking_zones")
    List<ParkingZone> getParkingZones(@Query("search") String searchString);

    // AMPEGO LOGIN
    @FormUrlEncoded
    @POST("/RegisterMember/UserdataAPI/")
    RegistrationResponse loginUserToAmpego(@Field("username") String username, @Field("password") String password);

    // AMPEGO REGISTRATION
    @FormUrlEncoded
    @POST("/RegisterMember/UserdataRegAPI/")
    Response registerUserToAmpego(@Field("username") String username, @Field("email") String email, @Field("password") String password);

    // AMPEGO UPDATE
    @FormUrlEncoded
    @POST("/RegisterMember/UserdataUpdateAPI/")
    Response dataChangeAmpego(@Field("account_id") int accountId, @Field("account_username") String accountUsername, @Field("lastname") String lastname, @Field("firstname") String firstname, @Field("email") String email, @Field("password_actual") String verifyPassword, @Field("password_new") String password, @Field("password_new_confirm") String passwordAgain, @Field("newsletter") int isNewsLetter);


}
