package mx.garveVo.bonnuslabs;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.Dictionary;

import mx.garveVo.bonnuslabs.data.model.Model;

/**
 * Process-wide singleton that validates caller input, persists the Bonnus user id and token in
 * private SharedPreferences, and forwards each response to a listener.
 */
public class Bonnus {
    private static final String BONNUS_USER_ID = "bonnusUserID";
    private static final String BONNUS_TOKEN = "bonnusPartnerToken";
    private static final String PREFERENCES_KEY = "garveVo.preferences";
    private static final String ERROR_API_INITIALIZED = "Please initialize the API";
    private static final String BONNUS_SDK_VERBOSE = "Bonnus SDK";
    private static final String ERROR_USER_ID = "The userId must not be empty on Initialize.";
    private static final String ERROR_CONTEXT_INITIALIZED = "The context must not be null on Initialize";
    private static final String ERROR_CONTEXT = "The context must not be null";
    private static final String ERROR_TOKEN = "The token must not be empty on Initialize.";
    private static final String ERROR_MOMENT_ALIAS = "The Moment Alias must not be empty.";
    private static final String OK_RESPONSE = "OK Response";
    private static final String ERROR_RESPONSE = "NO Response";

    private BonnusViewModel viewModel;
    private Observer<Model.InitResponse> initObserver;
    private Observer<Model.TriggerResponse> triggerObserver;
    private Observer<Model.ListResponse> listObserver;
    private OnGarveVoInitResponse initListener;
    private OnGarveVoMomentResponse momentListener;
    private OnGarveVoListResponse listListener;
    private String initToken;
    private SharedPreferences sharedPreferences;
    private Long userId = 0L;
    /**
     * Set only by getInstance, which is synchronized, so concurrent first calls create a single
     * instance.
     */
    private static Bonnus sSoleInstance;

    //private constructor.
    private Bonnus() {
        viewModel = new BonnusViewModel();
        //Prevent from the reflection API.
        if (sSoleInstance != null) {
            throw new RuntimeException();
        }
    }

    public static synchronized Bonnus getInstance() {
        if (sSoleInstance == null) {
            sSoleInstance = new Bonnus();
        }
        return sSoleInstance;
    }

    /**
     * Get the userId stored on sharedPreferences
     *
     * @param context Context
     * @return String
     */
    public String getUserId(Context context) {
        if (context == null) {
            Log.v(BONNUS_SDK_VERBOSE, ERROR_CONTEXT_INITIALIZED);
            return null;
        }
        sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        // Returns an empty string, not null, when initialization has never stored an id. Returns
        // null only for a null context.
        return  sharedPreferences.getString(BONNUS_USER_ID, "");
    }

    /**
     * Initialize data from your user and user ID on Bonnus.
     * @param partnerUserId User Identifier on your platform
     * @param userDataDictionary User data dictionary
     * @param token User token to be able to consume Bonnus API
     * @param context Context
     * @param shouldEncrypt Boolean
     * @param listener OnGarveVoInitResponse
     */
    public void requestInitialize(String partnerUserId, Dictionary<String, String> userDataDictionary, String token,
                                  Context context, Boolean shouldEncrypt, OnGarveVoInitResponse listener) {
        // A null partnerUserId or token throws NullPointerException here instead of logging. Only
        // an empty string takes the logged early return.
        if (partnerUserId.isEmpty()) {
            Log.v(BONNUS_SDK_VERBOSE, ERROR_USER_ID);
            return;
        }
        if (context == null) {
            Log.v(BONNUS_SDK_VERBOSE, ERROR_CONTEXT_INITIALIZED);
            return;
        }
        if (token.isEmpty()) {
            Log.v(BONNUS_SDK_VERBOSE, ERROR_TOKEN);
            return;
        }
        initToken = token;
        initListener = listener;
        // The request is sent before the observer is registered. observeForever delivers the
        // current LiveData value on registration, so the first response is still seen.
        viewModel.initBonnus(partnerUserId, userDataDictionary, token, shouldEncrypt);
        // Only the first call creates and registers the observer. The closure keeps that call's
        // context, and reads the latest call's token and listener from the fields.
        if (initObserver == null) {
            initObserver = new Observer<Model.InitResponse>() {
                @Override
                public void onChanged(@Nullable Model.InitResponse initResponse) {
                    if (initResponse != null) {
                        // The server id is kept as a Long field and stored as its decimal string,
                        // for example 42 becomes "42". That string is what sendMoment and
                        // requestRewards later read back.
                        userId = initResponse.getUserId();
                        sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(BONNUS_USER_ID, userId.toString());
                        editor.putString(BONNUS_TOKEN, initToken);
                        // apply writes asynchronously. A sendMoment issued immediately in the same
                        // process still reads the in-memory value.
                        editor.apply();
                        if (initListener != null) {
                            initListener.initializeResponse(initResponse.getUserId(), OK_RESPONSE);
                        }
                    } else {
                        if (initListener != null) {
                            initListener.initializeResponse(null, ERROR_RESPONSE);
                        }
                    }
                }
            };
            viewModel.initResponse().observeForever(initObserver);
        }
    }

    /**
     * Send the Moment Alias to the API
     * @param momentAlias Moment Alias
     * @param context Context
     * @param listener Over ride method listener
     */
    public void sendMoment(String momentAlias, Context context, OnGarveVoMomentResponse listener) {
        if (context == null) {
            Log.v(BONNUS_SDK_VERBOSE, ERROR_CONTEXT);
            return;
        }
        if (momentAlias.isEmpty()) {
            Log.v(BONNUS_SDK_VERBOSE, ERROR_MOMENT_ALIAS);
            return;
        }

        sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        // Reads the stored id rather than the userId field, so a value saved by an earlier process
        // still counts as initialized.
        String userId =  sharedPreferences.getString(BONNUS_USER_ID, "");

        if (userId == null || userId.isEmpty()) {
            Log.v(BONNUS_SDK_VERBOSE, ERROR_API_INITIALIZED);
            return;
        }
        String token =  sharedPreferences.getString(BONNUS_TOKEN, "");
        if (token == null || token.isEmpty()) {
            Log.v(BONNUS_SDK_VERBOSE, ERROR_API_INITIALIZED);
            return;
        }

        momentListener = listener;
        viewModel.trigger(userId, momentAlias, token);
        // As with init, the latest caller's listener receives the trigger response.
        if (triggerObserver == null) {
            triggerObserver = new Observer<Model.TriggerResponse>() {
                @Override
                public void onChanged(@Nullable Model.TriggerResponse triggerResponse) {
                    // An empty URL is still reported as OK with "". Only a null response is an
                    // error. A null URL inside a non-null response would throw here.
                    if (triggerResponse != null &&  !triggerResponse.getUrl().isEmpty()) {
                        if (momentListener != null) {
                            momentListener.momentResponse(triggerResponse.getUrl(), OK_RESPONSE);
                        }
                    } else if (triggerResponse != null && triggerResponse.getUrl().isEmpty()) {
                        if (momentListener != null) {
                            momentListener.momentResponse("", OK_RESPONSE);
                        }
                    } else{
                        if (momentListener != null) {
                            momentListener.momentResponse(null, ERROR_RESPONSE);
                        }
                    }
                }
            };
            viewModel.triggerResponse().observeForever(triggerObserver);
        }

    }

    /**
     * Request the rewards collection of the current logged User.
     * @param asUrl Boolean
     * @param context Context
     * @param listener OnGarveVoListResponse
     */
    public void requestRewards(boolean asUrl, Context context, OnGarveVoListResponse listener) {
        if (context == null) {
            Log.v(BONNUS_SDK_VERBOSE, ERROR_CONTEXT);
            return;
        }
        sharedPreferences = context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        String userId =  sharedPreferences.getString(BONNUS_USER_ID, "");
        if (userId == null || userId.isEmpty()) {
            Log.v(BONNUS_SDK_VERBOSE, ERROR_API_INITIALIZED);
            return;
        }
        listListener = listener;
        // asUrl is inverted into the view model's isJson flag, so true requests a URL and false
        // requests JSON rewards.
        viewModel.list(userId, !asUrl);
        if (listObserver == null) {
            listObserver = new Observer<Model.ListResponse>() {
                @Override
                public void onChanged(@Nullable Model.ListResponse listResponse) {
                    // A non-empty URL takes precedence over the rewards list. The rewards list is
                    // used only when the URL is empty.
                    if (listResponse != null && !listResponse.getUrl().isEmpty()) {
                        if (listListener != null) {
                            listListener.listResponse(listResponse.getUrl(), OK_RESPONSE);
                        }
                    } else if (listResponse != null && listResponse.getRewards() != null) {
                        if (listListener != null) {
                            listListener.listResponse(listResponse.getRewards(), OK_RESPONSE);
                        }
                    } else{
                        if (listListener != null) {
                            listListener.listResponse(null, ERROR_RESPONSE);
                        }
                    }
                }
            };
            viewModel.listResponse().observeForever(listObserver);
        }
    }

    /**
     * This method removes the observers registered by this instance.
     * This method should be invoked when the singleton instance is no longer needed.
     */
    public void terminateSdk(){
        // Observers that were never created are passed as null. After this, the non-null fields
        // prevent re-registration, so later requests get no listener callbacks.
        viewModel.removeInitBonnusObserver(initObserver);
        viewModel.removeTriggerResponseObserver(triggerObserver);
        viewModel.removeListResponseObserver(listObserver);
    }

    /**
     * Interface to declare a listener method for handling the Initialization response.
     */
    public interface OnGarveVoInitResponse {

        /**
         *
         * @param result Object
         * @param status String
         */
        void initializeResponse(Object result, String status);
    }

    /**
     * Interface to declare a listener method for handling the Moment response.
     */
    public interface OnGarveVoMomentResponse {

        /**
         *
         * @param result Object
         * @param status String
         */
        void momentResponse(Object result, String status);
    }

    /**
     * Interface to declare a listener method for handling the List response.
     */
    public interface OnGarveVoListResponse {

        /**
         *
         * @param result Object
         * @param status String
         */
        void listResponse(Object result, String status);
    }
}
