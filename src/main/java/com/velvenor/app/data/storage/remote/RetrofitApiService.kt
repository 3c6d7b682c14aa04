/*
 * Declares the HTTP endpoints the app calls through Retrofit, which generates the implementation
 * from these annotations. Every method takes its address through @Url, which replaces any base URL
 * set on the Retrofit instance, and several default it to Constants.base. Suspend methods return
 * the decoded body directly, while the Call methods return a request that runs only when executed
 * or enqueued.
 */
package com.velvenor.app.data.storage.remote

import com.velvenor.app.data.model.FavouriteModel
import com.velvenor.app.data.model.SettingsResponse
import com.velvenor.app.data.model.TrailerModel
import com.velvenor.app.data.model.liveChannels.RecordResponse
import com.velvenor.app.utils.Constants
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface RetrofitApiService {

    /**
     * All parameters go in the query string, with no request body. Optional ids left null are
     * omitted by Retrofit, so a call with only stream_id set carries four query parameters.
     */
    @POST
    suspend fun actionAsync(
        @Url baseUrl: String = Constants.base,
        @Query("nvm3hswhghswh3uhwg2uh3j3bwihsh3") username: String,
        @Query("kvzabmlxzuiq2ef1n5xmfptpfbrs7b9") password: String,
        @Query("eh2hjnknqkj2hjhuhb2bbwhjejejj3") action: String,
        @Query("HhGhsghwh2h2hwhhegehwh2h22hhhw") series_id: String? = null,
        @Query("hh@Hhg2gjaiwui2h2jhhshgqi2hj2jhj3h3j") vod_id: String? = null,
        @Query("gwhjwwh2uhjbveghkjwbehwkjebghwebh") stream_id: String? = null,
        @Query("Hjshhsjqg2jh2ihh2h2hhaghs") category_id: String? = null
    ):String

    /**
     * Builds the same request as actionAsync, with identical parameters and defaults.
     */
    @POST
    suspend fun loadEncryptedContent(
        @Url baseUrl: String = Constants.base,
        @Query("nvm3hswhghswh3uhwg2uh3j3bwihsh3") username: String,
        @Query("kvzabmlxzuiq2ef1n5xmfptpfbrs7b9") password: String,
        @Query("eh2hjnknqkj2hjhuhb2bbwhjejejj3") action: String,
        @Query("HhGhsghwh2h2hwhhegehwh2h22hhhw") series_id: String? = null,
        @Query("hh@Hhg2gjaiwui2h2jhhshgqi2hj2jhj3h3j") vod_id: String? = null,
        @Query("gwhjwwh2uhjbveghkjwbehwkjebghwebh") stream_id: String? = null,
        @Query("Hjshhsjqg2jh2ihh2h2hhaghs") category_id: String? = null
    ):String

    /**
     * Same parameters as actionAsync, without category_id. It returns a Call that the caller must
     * execute or enqueue instead of suspending.
     */
    @POST
    fun actionCall(
        @Url baseUrl: String = Constants.base,
        @Query("nvm3hswhghswh3uhwg2uh3j3bwihsh3") username: String,
        @Query("kvzabmlxzuiq2ef1n5xmfptpfbrs7b9") password: String,
        @Query("eh2hjnknqkj2hjhuhb2bbwhjejejj3") action: String,
        @Query("HhGhsghwh2h2hwhhegehwh2h22hhhw") series_id: String? = null,
        @Query("hh@Hhg2gjaiwui2h2jhhshgqi2hj2jhj3h3j") vod_id: String? = null,
        @Query("gwhjwwh2uhjbveghkjwbehwkjebghwebh") stream_id: String? = null
    ): Call<String>

    /**
     * There is no default URL here, so callers must pass the full address.
     */
    @GET
    suspend fun getFilterData(@Url baseUrl: String, @Query("013e2f70f1da2e87bf02ab7b290237a3") type: String):String

    /**
     * The no-cache header makes any HTTP cache revalidate with the server instead of serving a
     * stored copy.
     */
    @GET
    @Headers("Cache-control: no-cache")
    fun record(@Url baseUrl: String): Call<RecordResponse>

    /**
     * Sends only the three credential and action parameters, with no id filters.
     */
    @GET
    @Headers("Cache-control: no-cache")
    suspend fun lastUpdate(@Url baseUrl: String = Constants.base, @Query("nvm3hswhghswh3uhwg2uh3j3bwihsh3") username: String,
                            @Query("kvzabmlxzuiq2ef1n5xmfptpfbrs7b9") password: String,
                            @Query("eh2hjnknqkj2hjhuhb2bbwhjejejj3") action: String): String

    /**
     * Returns the raw body as it arrives, for a live stream that never ends. The caller reads it and must close it.
     */
    @GET
    @Streaming
    @Headers("Cache-control: no-cache")
    fun downloadRecord(@Url baseUrl: String): Call<ResponseBody>

    /**
     * The body is converted into TrailerModel, so a response that cannot be converted makes the
     * call throw.
     */
    @GET
    @Headers("Cache-control: no-cache")
    suspend fun getYoutubeTrailer(@Url baseUrl: String,@Query("id") id:String): TrailerModel

    /**
     * Only activeCode, mac, uid and deviceType must be given. type and versionCode are sent with
     * their defaults unless the caller overrides them.
     */
    @POST
    suspend fun loginActiveAsync(
        @Url baseUrl: String = Constants.base,
        @Query("todosdhushhwnwggshwhuwuyu3u3uwnbshjh34") activeCode: String,
        @Query("2udhsjj2IWJ2HHhahwsh29i2hj21hh99eh2hh2ia") mac: String,
        @Query("2udhsjj2IWJ2HHhahwsh29i2hj21hh99eh2hh2iU") uid: String,
        @Query("f396283e0d90345433d0a7feca6926c4") type: String = "9fae85a38d1a042b7233a65074762161",
        @Query("devicetype") deviceType:String,
        @Query("cod") versionCode: String = "3"
    ): String
    /**
     * Like loginActiveAsync, but it sends a username and password instead of an active code, takes
     * no deviceType, and has a different default for type.
     */
    @POST
    suspend fun loginAsync(
        @Url baseUrl: String = Constants.base,
        @Query("nvm3hswhghswh3uhwg2uh3j3bwihsh3") username: String,
        @Query("kvzabmlxzuiq2ef1n5xmfptpfbrs7b9") password: String,
        @Query("2udhsjj2IWJ2HHhahwsh29i2hj21hh99eh2hh2ia") mac: String,
        @Query("2udhsjj2IWJ2HHhahwsh29i2hj21hh99eh2hh2iU") uid: String,
        @Query("f396283e0d90345433d0a7feca6926c4") type: String = "29b54ec1e9cfb7688db07619f1c0455e",
        @Query("cod") versionCode: String = "3"
    ): String

    /**
     * The argument named action is sent under the activecode query key.
     */
    @GET
    @Headers("Cache-control: no-cache")
    suspend fun getFavourites(
        @Url baseUrl:String,
        @Query("activecode") action: String,

        ):FavouriteModel

    /**
     * A GET that changes server state, with fav written into the query as its decimal text.
     */
    @GET
    @Headers("Cache-control: no-cache")
    suspend fun setFavourites(
        @Url baseUrl: String,
        @Query("activecode") action: String,
        @Query("type") type: String,
        @Query("fav") fav: Int,
        @Query("streamid") streamid: String
        ):FavouriteModel

    /**
     * A null autoplay drops that parameter from the query, while true or false is sent as the text
     * "true" or "false".
     */
    @GET
    @Headers("Cache-control: no-cache")
    suspend fun setSettings(
        @Url baseUrl: String,
        @Query("activecode") activecode: String,
        @Query("autoplay") autoplay: Boolean?,
        @Query("password") password: String,
        @Query("lang") lang: String
    ): SettingsResponse
}
