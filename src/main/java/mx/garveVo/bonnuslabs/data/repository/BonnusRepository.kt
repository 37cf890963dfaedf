/*
 * Runs three remote bonus requests (init, trigger, list) on the IO scheduler and publishes each
 * result to its own LiveData on the main thread. Callers get the shared instance from getInstance,
 * observe one LiveData field, call the matching fetch method, then detach with the matching remove
 * method. A failed request posts null, so observers must accept null. All fetches write to one
 * disposable field, so each new fetch replaces the stored handle of the previous one.
 */
package mx.garveVo.bonnuslabs.data.repository

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import mx.garveVo.bonnuslabs.data.model.Model

class BonnusRepository {

    private var disposable: Disposable? = null
    /**
     * Lazy, so the service is only built on the first fetch, not when the repository is created.
     */
    private val bonnusServiceApi: BonnusServiceApi by lazy { BonnusServiceApiInitializer() }

    var initResponse: MutableLiveData<Model.InitResponse> = MutableLiveData()
        private set

    var triggerResponse: MutableLiveData<Model.TriggerResponse> = MutableLiveData()
        private set

    var listResponse: MutableLiveData<Model.ListResponse> = MutableLiveData()
        private set

    fun fetchInitData(headers:Map<String,String>, initData: Model.InitData) {
        disposable = bonnusServiceApi.remoteInitBonnus(headers, initData)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> initResponse.value = result },
                { initResponse.value = null }
            )
    }

    fun fetchTrigger(headers:Map<String,String>, triggerData: Model.TriggerData){
        disposable = bonnusServiceApi.remoteTriggerBonnus(headers, triggerData)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> triggerResponse.value = result},
                { triggerResponse.value = null }
            )
    }

    /**
     * isJson is passed unchanged to remoteListBonnus.
     */
    fun fetchList(headers:Map<String,String>, isJson: Boolean, listData: Model.ListData){
        disposable = bonnusServiceApi.remoteListBonnus(headers, isJson, listData)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> listResponse.value = result},
                { listResponse.value = null }
            )
    }

    /**
     * A null observer is ignored, so callers can pass a field that was never set.
     */
    fun removeInitBonnusObserver(observer: Observer<Model.InitResponse>?) {
        if (observer != null) initResponse.removeObserver(observer)
    }

    fun removeTriggerObserver(observer: Observer<Model.TriggerResponse>?){
        if (observer != null) triggerResponse.removeObserver(observer)
    }

    fun removeListObserver(observer: Observer<Model.ListResponse>?) {
        if (observer != null) listResponse.removeObserver(observer)
    }

    companion object {
        @Volatile private var instance: BonnusRepository? = null

        /**
         * The first unlocked read skips locking once the instance exists; the second check inside
         * synchronized stops two racing threads from each creating one.
         */
        fun getInstance() =
            instance ?: synchronized(this) {
                instance ?: BonnusRepository().also { instance = it }
            }
    }
}
