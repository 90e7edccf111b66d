package com.ea.incrementalupdates;

import android.app.Activity;
import android.os.Handler;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;

/**
 * Java interface to Mercury II Incremental Updates function
 */
@Keep
public final class IncrementalUpdates
{
    static {
        // Runs once, when the class initialises, before init or verifyAssets can bind. If either
        // library is missing, UnsatisfiedLinkError is thrown here. mercury is loaded first so it
        // is already in the process when incrementalupdates loads.
        System.loadLibrary("mercury");
        // Both native methods below resolve against this library. Loading only mercury would leave
        // init and verifyAssets unbound.
        System.loadLibrary("incrementalupdates");
    }

    /**
     * Asset verification options
     */
    public static final int VERIFY_NONE = 0;
    /**
     * These values reach native code as plain ints through verifyType and type. Changing a number
     * changes which check the native side runs, so they must keep these values.
     */
    public static final int VERIFY_FILE_EXISTS = 1;
    public static final int VERIFY_FILE_SIZE = 2;
    /**
     * The four options run 0 to 3 with no gaps. A new option needs the next free number.
     */
    public static final int VERIFY_FILE_CRC32 = 3;

    /**
     * Callbacks
     */
    @Keep
    @KeepClassMembers
    public interface IExtendedHandlerCallback
    {
        /**
         * Cancels the extended Incremental Updates download.
         * @param   force       Indicates if the download needs to be forced to quit or not.
         */
        void cancel(final boolean force);
    }

    /**
     * The Keep annotations stop ProGuard from renaming or removing these methods. No Java code in
     * this class calls them; the handler is handed out only through IResult.getExtendedHandler,
     * and IResult goes to native init.
     */
    @Keep
    @KeepClassMembers
    public interface IExtendedHandler
    {
        /**
         * Notifies the client that the extended Incremental Updates is asking to start downloading.
         * @param   activity    The activity to the UI prompt.
         * @param   handler     The handler to post the runnable to UI thread.
         * @param   callback    The callback to cancel the extended Incremental Updates.
         */
        void onStartDownload(final Activity activity, Handler handler, final IExtendedHandlerCallback callback);

        /**
         * Notification for the download progress of the extended Incremental Updates,
         * @param   current     Current download amount.
         * @param   total       Total download amount.
         */
        void onProgress(final float current, final float total);

        /**
         * Asks the client if it needs to use the Mercury update prompt.
         * @return  true if an update prompt is needed.
         */
        boolean useMercuryPrompt();

        /**
         * Asks the client if it needs to use the Mercury update center.
         * @return  true if Mercury update center is needed.
         */
        boolean useMercuryUI();

        /**
         * Asks the client if there is any update available during the extended Incremental Updates.
         * @param   platformUIVersionDate   The date of platform UI.
         * @return  true if there's an extended update.
         */
        boolean checkForUpdate(final String platformUIVersionDate);

        /**
         * Asks the client if the ADC1x group check passes.
         * @param   stateCodes         Cached state codes.
         * @param   age                The player's age.
         * @param   country_code       The country code of cached states.
         * @param   legacy_region_id   The numeric region id of cached states.
         * @return  true if the group check passes.
         */
        boolean adc1xGroupCheck(final String stateCodes, final String age, final int country_code, final int legacy_region_id);

        /**
         * Notifies the game that incremental updates is done.
         * @param   message     The final status message of the incremental updates.
         */
        void onGoodbyeToADC1x(final String message);

        /**
         * Notifies the end of use of the extended Incremental Updates handler.
         */
        void onMercuryDestroy();
    }

    /**
     * Run result callback interface
     */
    @Keep
    @KeepClassMembers
    public interface IResult
    {
        /**
         * Callback method for when the Incremental Updates is finished
         * @param   result      Result of the Incremental Updates
         */
        void onIncrementalUpdatesResult(final boolean result);

        /**
         * Callback method for the extended Incremental Updates handler
         * @return  Incremental Updates handler
         */
        IExtendedHandler getExtendedHandler();
    }

    /**
     * Initializes Incremental Updates
     * @param   rootPath    Root path of the data files
     * @param   serverUrl   Data files server from which data files are downloaded
     * @param   activity    The calling activity
     * @param   verifyType  Verification options
     * @param   flags       Control flags
     * @param   udid        User UDID
     * @param   appVersion  Game version
     * @param   currentAdc1xGroupName  Current ADC1x group
     * @param   resultCb    The interface which needs to implement onIncrementalUpdatesResult in order to get a single completion notification.
     * @return  true if Incremental Updates is running
     */
    public static native boolean init(
            final String rootPath,
            final String serverUrl,
            final Activity activity,
            final int verifyType,
            final int flags,
            final String udid,
            final String appVersion,
            final int currentAdc1xGroupName,
            final IResult resultCb);

    /**
     * Verifies assets
     * @param   rootPath    Root path of the data files
     * @param   type        Verification type
     * @return  true if all assets are verified successfully, false otherwise
     */
    public static native boolean verifyAssets(final String rootPath, final int type);
}
