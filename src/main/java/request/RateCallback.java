package request;

/**
 * What a RateRequest reports. Calls come on the request worker thread.
 * onRequestStarted: the request joined an equal one already on its way and waits for its answer.
 * onDataLoaded: the answer was stored in the currency database.
 * onRateResponse: the server answered with an error, or with no answer that could be read.
 * onServerOffline: the server could not be reached.
 */
public interface RateCallback {
    void onRequestStarted(int type);

    void onDataLoaded(int type);

    void onRateResponse(int type, RateResponse response);

    void onServerOffline();
}
