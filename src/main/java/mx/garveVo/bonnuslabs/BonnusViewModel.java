/*
 * Builds the request headers and payloads for three API calls (initialization, moment trigger and
 * rewards list) and hands each to BonnusRepository.Companion.getInstance(), which runs the
 * request. Results come back through LiveData objects owned by the repository. This class fetches
 * them once, when it is constructed, and returns them unchanged, so Bonnus observes the same
 * holders the repository posts to. The request methods return nothing and keep no state of their
 * own. The remove methods pass the observers that Bonnus registered back to the repository instead
 * of unregistering them here.
 */
package mx.garveVo.bonnuslabs;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModel;

import java.util.Dictionary;
import java.util.HashMap;
import java.util.Map;

import mx.garveVo.bonnuslabs.data.model.Model;
import mx.garveVo.bonnuslabs.data.repository.BonnusRepository;
import mx.garveVo.bonnuslabs.utils.Encrypt;

class BonnusViewModel extends ViewModel {

    private final String CONTENT_TYPE = "Content-Type";
    private final String APPLICATION_JSON = "application/json";
    private final String AUTHORIZATION = "Authorization";
    private static final String TYPE_NAME = "TypeName";

    //Initialize data
    private MutableLiveData<Model.InitResponse> initResponseLiveData = BonnusRepository.Companion.getInstance().getInitResponse();
    /**
     * Returns the repository's holder, fetched at construction, as read-only LiveData so callers
     * can observe it but not post to it.
     */
    LiveData<Model.InitResponse> initResponse() {
        return initResponseLiveData;
    }

    /**
     * Prepare the data to send to the api.
     * @param partnerUserId the Partner User ID
     * @param userDataDictionary A dictionary containing the User data
     * @param token Authentication token
     * @param shouldEncrypt Flag to enable the sdk to encrypt the user data.
     */
    void initBonnus(String partnerUserId, Dictionary<String, String>  userDataDictionary, String token, Boolean shouldEncrypt) {
        // The token is sent unchanged as the Authorization value. Bonnus.requestInitialize rejects
        // an empty token before this method is reached.
        Map<String, String> headers = new HashMap<>();
        headers.put(CONTENT_TYPE, APPLICATION_JSON);
        headers.put(AUTHORIZATION, token);

        Model.Data userData = new Model.Data();

        // A null dictionary skips all nine fields, which leaves userData as the no-argument
        // Model.Data constructor built it.
        if (userDataDictionary != null) {
            String birthDate = "";
            // Each of the nine keys follows the same pattern. A missing key becomes "". A present
            // value is either passed through Encrypt.encryptData or copied as it is, depending on
            // shouldEncrypt. For example, a dictionary holding only "email" yields an encrypted or
            // plain email and eight empty strings.
            if (userDataDictionary.get("birthDate") != null) {
                if (shouldEncrypt) {
                    birthDate = Encrypt.encryptData(userDataDictionary.get("birthDate"));
                } else {
                    birthDate = userDataDictionary.get("birthDate");
                }
            }
            String zipCode = "";
            if (userDataDictionary.get("zipCode") != null) {
                if (shouldEncrypt) {
                    zipCode = Encrypt.encryptData(userDataDictionary.get("zipCode"));
                } else {
                    zipCode = userDataDictionary.get("zipCode");
                }
            }
            String gender = "";
            if (userDataDictionary.get("gender") != null) {
                if (shouldEncrypt) {
                    gender = Encrypt.encryptData(userDataDictionary.get("gender"));
                } else {
                    gender = userDataDictionary.get("gender");
                }
            }
            String geo = "";
            if (userDataDictionary.get("geo") != null) {
                if (shouldEncrypt) {
                    geo = Encrypt.encryptData(userDataDictionary.get("geo"));
                } else {
                    geo = userDataDictionary.get("geo");
                }
            }
            String email = "";
            if (userDataDictionary.get("email") != null) {
                if (shouldEncrypt) {
                    email = Encrypt.encryptData(userDataDictionary.get("email"));
                } else {
                    email = userDataDictionary.get("email");
                }
            }
            String name = "";
            if (userDataDictionary.get("name") != null) {
                if (shouldEncrypt) {
                    name = Encrypt.encryptData(userDataDictionary.get("name"));
                } else {
                    name = userDataDictionary.get("name");
                }
            }
            String lastName = "";
            if (userDataDictionary.get("lastName") != null) {
                if (shouldEncrypt) {
                    lastName = Encrypt.encryptData(userDataDictionary.get("lastName"));
                } else {
                    lastName = userDataDictionary.get("lastName");
                }
            }
            String city = "";
            if (userDataDictionary.get("city") != null) {
                if (shouldEncrypt) {
                    city = Encrypt.encryptData(userDataDictionary.get("city"));
                } else {
                    city = userDataDictionary.get("city");
                }
            }
            String state = "";
            if (userDataDictionary.get("state") != null) {
                if (shouldEncrypt) {
                    state = Encrypt.encryptData(userDataDictionary.get("state"));
                } else {
                    state = userDataDictionary.get("state");
                }
            }

            // Every setter runs whenever the dictionary is non-null, so absent keys are sent as
            // empty strings rather than left unset.
            userData.setBirthDate(birthDate);
            userData.setZipCode(zipCode);
            userData.setGender(gender);
            userData.setGeo(geo);
            userData.setEmail(email);
            userData.setName(name);
            userData.setLastName(lastName);
            userData.setCity(city);
            userData.setState(state);
        }
        // The partner's own user id travels inside Model.Id alongside the TYPE_NAME constant. The
        // numeric id that Bonnus later stores comes only from the init response.
        Model.InitData initData = new Model.InitData(new Model.Id(TYPE_NAME, partnerUserId), userData);
        // Nothing is returned here; the outcome arrives later through initResponseLiveData.
        BonnusRepository.Companion.getInstance().fetchInitData(headers, initData);
    }

    /**
     * Remove the LiveData observer
     * @param initObserver LiveData<Model.InitResponse>
     */
    void removeInitBonnusObserver(Observer<Model.InitResponse> initObserver){
        // The repository owns the LiveData the observer was attached to through initResponse(), so
        // unregistration happens there.
        BonnusRepository.Companion.getInstance().removeInitBonnusObserver(initObserver);
    }

    //Send Moment
    private MutableLiveData<Model.TriggerResponse> triggerResponseLiveData = BonnusRepository.Companion.getInstance().getTriggerResponse();
    LiveData<Model.TriggerResponse> triggerResponse() {
        return triggerResponseLiveData;
    }

    /**
     * Prepare the data to send to the api.
     * @param momentAlias String
     */
    void trigger(String userId, String momentAlias, String token) {
        // These are the same headers as for initialization. Here the token is the one Bonnus saved
        // to shared preferences after a non-null init response.
        Map<String, String> headers = new HashMap<>();
        headers.put(CONTENT_TYPE, APPLICATION_JSON);
        headers.put(AUTHORIZATION, token);

        // Bonnus has already checked that userId and momentAlias are non-empty before calling this
        // method.
        Model.TriggerData triggerData = new Model.TriggerData(userId, momentAlias);
        BonnusRepository.Companion.getInstance().fetchTrigger(headers,  triggerData);
    }

    /**
     * Remove the LiveData observer
     * @param triggerObserver LiveData<Model.TriggerResponse>
     */
    void removeTriggerResponseObserver(Observer<Model.TriggerResponse> triggerObserver){
        // Delegates to the repository that owns triggerResponseLiveData.
        BonnusRepository.Companion.getInstance().removeTriggerObserver(triggerObserver);
    }

    //Load Rewards List
    private MutableLiveData<Model.ListResponse> listResponseLiveData = BonnusRepository.Companion.getInstance().getListResponse();
    LiveData<Model.ListResponse> listResponse() {
        return listResponseLiveData;
    }

    /**
     * Prepare the data to send to the api.
     * @param userId String
     * @param isJson Boolean
     */
    void list(String userId, Boolean isJson) {
        // Unlike initBonnus and trigger, this request sets no Authorization header.
        Map<String, String> headers = new HashMap<>();
        headers.put(CONTENT_TYPE, APPLICATION_JSON);

        // userId must parse as a decimal long, otherwise Long.parseLong throws
        // NumberFormatException. Bonnus stores the id with Long.toString, so for example "42"
        // becomes 42L.
        Model.ListData data = new Model.ListData(Long.parseLong(userId));
        // isJson arrives as the negation of the asUrl flag in Bonnus.requestRewards, so
        // requestRewards(true, ...) sends false here.
        BonnusRepository.Companion.getInstance().fetchList(headers, isJson, data);
    }

    /**
     * Remove the LiveData observer
     * @param listObserver LiveData<Model.ListResponse>
     */
    void removeListResponseObserver(Observer<Model.ListResponse> listObserver){
        // Delegates to the repository that owns listResponseLiveData.
        BonnusRepository.Companion.getInstance().removeListObserver(listObserver);
    }

}
