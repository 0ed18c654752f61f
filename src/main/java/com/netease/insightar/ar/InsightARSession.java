/*
 * Wraps a native AR engine library, loaded when the class initializes, behind Java methods that
 * forward to native calls, and passes engine events on to registered callbacks. A session is set
 * up by the constructor or `checkNativeSetupAndDo`, registered with `iarRegister`, started with
 * `iarInit`, driven per frame by `iarUpdateOnGLThread`, and torn down by `iarStop`. The init and
 * registration flags, the stored key and secret, and the listener list make up the state these
 * calls share. Static helpers report device and engine availability as integer codes from
 * `AREnginesAvailability`. Some of those checks load engine classes by reflection through a cached
 * `DexClassLoader`.
 */
package com.netease.insightar.ar;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.netease.insightar.callback.OnInsightARCallback;
import com.netease.insightar.commonbase.utils.DeviceUtil;
import com.netease.insightar.commonbase.utils.InsightLog;
import com.netease.insightar.input.IMUInterface;

import dalvik.system.DexClassLoader;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class InsightARSession {

    private static final String TAG = InsightARSession.class.getSimpleName();
    /**
     * Callbacks in registration order; the registration paths skip null and duplicates, and
     * iarStop empties it.
     */
    private ArrayList<OnInsightARCallback> listARStatusListeners = new ArrayList<>();
    /**
     * Shared by all sessions; held weakly so the loader can be collected, after which
     * getDexClassLoader builds a new one.
     */
    private static WeakReference<DexClassLoader> gRefDexClassLoader = null;

    /**
     * Guards initializeNative so it runs once per lifecycle; iarStop sets it back to false so the
     * next init or register call reinitializes.
     */
    private boolean hasNativeInited = false;
    private boolean hasNativeRegisted = false;
    /**
     * Index 0 is the app key and index 1 the secret; both stay null until iarRegister and survive
     * iarStop.
     */
    private String[] keySecret = new String[2];

    static {

        // Runs before any native method can be called; if the library cannot be loaded, class
        // initialization fails and no session can be created.
        System.loadLibrary("AREngine");
    }

    private static native String getAPKNative();

    public static String getDecryptKey() {
        return getAPKNative();
    }

    public static int iarGetVersion() {
        return iarGetVersionNative();
    }

    private static native int iarGetVersionNative();

    private native void initializeNative();

    /**
     * Lazy one-time native init, used by iarInit so that calling it after iarStop works again.
     */
    protected void checkNativeSetupAndDo()
    {
        if(!hasNativeInited)
        {
            initializeNative();
            hasNativeInited = true;
        }
    }

    protected void onARRecognized(String configFilePath, int objectID, boolean value)
    {
        // Recognition events with a null or empty config path are dropped before any listener sees
        // them.
        if( TextUtils.isEmpty(configFilePath) ) {
            return;
        }

        for (final OnInsightARCallback l : listARStatusListeners){
            l.onArRecognized(configFilePath,objectID,value);
        }
    }


    /**
     * Values are passed through unchanged; pixel stays the raw long it arrived as.
     */
    protected void onARMaskUpdated(long pixel, int x, int y, int width, int height) {
        for (final OnInsightARCallback l : listARStatusListeners){
            l.onArMaskUpdated(pixel,x,  y, width,height);
        }
    }

    private native void nativeSetBackgroundTexture(int[] texId);

    private native void iarResetWithAssetPathNative(String configFilePath,String renderResPath);
    private native void iarStopNative();


    private native void iarUpdateOnGLThreadNative();

    private native int[] iarGetVideoTextureNative();

    private native InsightARAnchorData iarGetLastHitTestNative(float x, float y);

    private native InsightARLightEstimate getLightEstimateNative();

    private native int iarGetCurrentAREngineNative();

    private native Image getCurrentVideoImageNative();

    private native void iarInitWithAssetPathNative(Context context, String configFilePath, String renderResPath);

    private native void useExteralVideoTextureNative();

    private native void useRightCoordsNative();

    private native void onSurfaceAttrChangedNative(int displayRotation, int width, int height) ;

    private native void releaseNative();

    private static native int iarCheckAvailabilityNative(Context context, int engineType);

    private static native int iarSupportNative(Context context);

    private native void iarRegisterNative(String appKey, String appSecret);

    private native void iarSwitchCameraNative();

    private static native void setDefalutCameraPositionNative(boolean referFacingFront);

    public InsightARSession() {
        // Catches Error as well as Exception so a failing native init, such as an
        // UnsatisfiedLinkError, does not abort construction; hasNativeInited then stays false and
        // a later init or register call retries.
        try
        {
            initializeNative();
            hasNativeInited = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (Error e)
        {
            e.printStackTrace();
        }
    }
    /**
     * 获取AR引擎支持状态
     * <p>
     * @param context    Android上下文
     * @return  DeviceCheckCode; 0 正确；其他 错误码
     */
    public static int iarSupport(Context context)
    {
        return iarSupportNative(context);
    }
    /**
     * 获取AR引擎的可用状态
     * <p>
     * @param context    Android上下文
     * @param engineType    检测哪种引擎的支持状况
     * @return  DeviceCheckCode; 0 正确；其他 错误码
     */
    public static int iarCheckAvailability(Context context, int engineType){
        return iarCheckAvailabilityNative(context, engineType);
    }

    /**
     *   注册函数，InsightAR使用相关前必须进行的第一步操作
     *
     * @param iAppKey       appKey
     * @param iAppSecret    appSecret
     */
    public void iarRegister(String iAppKey,String iAppSecret){
        // Repeats the lazy init because iarStop clears the flag and a session object may be
        // registered again.
        if(!hasNativeInited)
        {
            initializeNative();
            hasNativeInited = true;
        }
        // Stored so iarInit can re-register with the same values without the caller passing them
        // again.
        keySecret[0] = iAppKey;
        keySecret[1] = iAppSecret;
        iarRegisterNative(keySecret[0],keySecret[1]);
        hasNativeRegisted = true;
    }
    /**
     * 检查华为AREngine的可用性状态
     *
     * @param context         Android上下文
     * @return  DeviceCheckCode; 0 正确；其他 错误码
     */
    private static int checkHWARAvty(Context context) {
        //HUAWEI ar check API level 26
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            // Rejected before any class loading when below API 26.
            return AREnginesAvailability.Device_OS_NotSupport.getValue();
        }

        DexClassLoader clsDexLoader = getDexClassLoader(context);
        if(clsDexLoader == null){
            // A null loader means the app's own activity could not be resolved.
            return AREnginesAvailability.Unknown_Error.getValue();
        }

        AREnginesAvailability enumTrackError = AREnginesAvailability.Unknown_Error;
        try{
            Class<?> typeAREnginspk ;
            typeAREnginspk = clsDexLoader.loadClass("com.huawei.hiar.AREnginesApk");
            Method mtdAREnginesApk = typeAREnginspk.getDeclaredMethod("isAREngineApkReady", new Class[]{Context.class});
            // Null receiver because isAREngineApkReady is invoked as a static method.
            Object result = mtdAREnginesApk.invoke(null, new Object[]{context});
            Log.v(TAG, "-ar- checkHWARAvty:isAREngineApkReady=" + result);
            // Unboxing a null result throws NullPointerException, which the Exception branch maps
            // to JVM_Error.
            if((boolean)result){
                Log.v(TAG,"-ar- checkHWARAvty:HWAR_NONE_ENGINES_SUPPORTED");
                enumTrackError = AREnginesAvailability.Available;
            }
            else {
                enumTrackError = AREnginesAvailability.AREngine_NotInstalled;
            }

        }catch (Exception e){
            Log.v(TAG,"-ar- checkHWARAvty Exception:"+ e.toString());
            // Reflection failures such as ClassNotFoundException or NoSuchMethodException all end
            // here as JVM_Error.
            enumTrackError = AREnginesAvailability.JVM_Error;
        }catch (Error e){
            Log.v(TAG,"-ar- checkHWARAvty Error:"+ e.toString());
            enumTrackError = AREnginesAvailability.JVM_Error;
        }
        return enumTrackError.getValue();
    }

    /**
     * 检查ARCore引擎的可用性状态
     * @param context         Android上下文
     * @return  DeviceCheckCode; 0 正确；其他 错误码
     */
    private static int checkARCoreAvty(Context context){
        DexClassLoader clsDexLoader = getDexClassLoader(context);

        AREnginesAvailability enumTrackError = AREnginesAvailability.Unknown_Error;
        if(clsDexLoader == null){
            return enumTrackError.getValue();
        }

        try{
            Class<?> typeArCoreApk = clsDexLoader.loadClass("com.google.ar.core.ArCoreApk");

            // 获取 ArCoreApk 实例
            Method mtdGetInstance = typeArCoreApk.getDeclaredMethod("getInstance");
            // Static getInstance, so the receiver is null; its result is the instance
            // checkAvailability is called on.
            Object objArCoreApkInstance = mtdGetInstance.invoke(null);
            // 检查状态
            Method mtdCheckAvailability = typeArCoreApk.getDeclaredMethod("checkAvailability", new Class[]{Context.class});
            Object objAvailability = mtdCheckAvailability.invoke(objArCoreApkInstance, new Object[]{context});


            // 通过反射取得 ArCoreApk.Availability 枚举值的序号
            Class<?> availabilityClass = objAvailability.getClass();
            // The ordinal is read reflectively because the enum type is only known at runtime
            // through this loader.
            Method ordinalMethod = availabilityClass.getMethod("ordinal");
            int intOrdinal = (int)ordinalMethod.invoke(objAvailability);

            // The mapping depends on the declaration order of the returned enum; for example,
            // ordinal 5 gives AREngine_Too_Old, and any ordinal above 6 gives Unknown_Error.
            if( intOrdinal == 0 ) {//UNKNOWN_ERROR
                Log.v(TAG, "-ar- checkARCoreAvty:UNKNOWN_ERROR");
                enumTrackError = AREnginesAvailability.Unknown_Error;
            } else if( intOrdinal == 1 ) {//UNKNOWN_CHECKING
                Log.v(TAG, "-ar- checkARCoreAvty:AREngine_NotInstalled(Checking)");
                enumTrackError = AREnginesAvailability.AREngine_NotInstalled;
            }else if( intOrdinal == 2 ) {//UNKNOWN_TIMED_OUT
                Log.v(TAG, "-ar- checkARCoreAvty:Check_Timeout");
                enumTrackError = AREnginesAvailability.Check_Timeout;
            } else if( intOrdinal == 3 ) {//UNSUPPORTED_DEVICE_NOT_CAPABLE
                Log.v(TAG, "-ar- checkARCoreAvty:Device_OS_NotSupport");
                enumTrackError = AREnginesAvailability.Device_OS_NotSupport;
            } else if( intOrdinal == 4 ) {//SUPPORTED_NOT_INSTALLED
                Log.v(TAG, "-ar- checkARCoreAvty:AREngine_NotInstalled");
                enumTrackError = AREnginesAvailability.AREngine_NotInstalled;
            } else if( intOrdinal == 5 ) {//SUPPORTED_APK_TOO_OLD
                Log.v(TAG, "-ar- checkARCoreAvty:AREngine_Too_Old");
                enumTrackError = AREnginesAvailability.AREngine_Too_Old;
            } else if( intOrdinal == 6 ) {
                Log.v(TAG, "-ar- checkARCoreAvty:Available");
                enumTrackError = AREnginesAvailability.Available;
            }
            else{
                Log.v(TAG, "-ar- checkARCoreAvty:Unknown_Error");
                enumTrackError = AREnginesAvailability.Unknown_Error;
            }
        }catch (Exception e){
            Log.v(TAG, "-ar- checkARCoreAvty Exception:"+ e.toString());
            enumTrackError = AREnginesAvailability.JVM_Error;
        }catch (Error e){
            // Unlike the Exception branch, an Error here maps to Unknown_Error rather than
            // JVM_Error.
            Log.v(TAG, "-ar- checkARCoreAvty :Unknown_Error");
            enumTrackError = AREnginesAvailability.Unknown_Error;
        }
        return enumTrackError.getValue();
    }

    private static int checkInsightAvty(Context context){
        AREnginesAvailability enumTrackError;

        // Below API 23 the device fails without the sensor check being consulted.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            enumTrackError = AREnginesAvailability.Device_OS_NotSupport;
        }else {
            int insightError = IMUInterface.CheckSensorAccessible(context);
            if(insightError != AREnginesAvailability.Available.getValue()){
                // The sensor check's own code is returned as-is, so callers may see any code it
                // produces, not only the ones set here.
                return insightError;
            }
            else{
                // The model string is lower-cased, so any capitalization of this model name
                // matches.
                if(Build.MODEL.toLowerCase().equals("meizu s6")){
                    enumTrackError = AREnginesAvailability.Device_Camere_Disable;
                }else {
                    // Primary and secondary ABI are joined with a space and searched as
                    // substrings; for example, "arm64-v8a armeabi-v7a" passes, while "x86 " fails
                    // with Device_Arch_NotSupport.
                    String abisStr = Build.CPU_ABI + " " + Build.CPU_ABI2;
                    if(!(abisStr.contains("armeabi-v7a") || abisStr.contains("arm64-v8a"))) {
                        InsightLog.e(TAG, "The architecture of this device: " + Build.CPU_ABI + " do not support InsightAR");
                        enumTrackError = AREnginesAvailability.Device_Arch_NotSupport;
                    }
                    else{
                        enumTrackError = AREnginesAvailability.Available;
                    }
                }
            }
        }
        return enumTrackError.getValue();
    }

    private static DexClassLoader getDexClassLoader(Context context){

        // Reuses the cached loader while its referent is still reachable.
        if(gRefDexClassLoader != null && gRefDexClassLoader.get() != null) {
            return gRefDexClassLoader.get();
        }

        // An Intent carrying only this package name lets resolveActivity pick one of the app's own
        // activities, whose ApplicationInfo supplies the paths.
        Intent intent= new Intent();
        intent.setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if(info == null){
            InsightLog.i(TAG,"get package name Failed");
            return null;
        }
        ActivityInfo activityInfo = info.activityInfo;
        // 获取应用的apk文件路径
        String apkPath = activityInfo.applicationInfo.sourceDir;
        // optimizedDirectory:解压Dex文件的路径
        String optimizedDirectory = context.getApplicationInfo().dataDir;
        String nativeDir = activityInfo.applicationInfo.nativeLibraryDir;
        // 加载非framework中（即不在默认的classloader加载路径的/data/app/XXXX）的类
        gRefDexClassLoader = new WeakReference<>(new DexClassLoader(apkPath, optimizedDirectory, nativeDir, context.getClass().getClassLoader()));
        return gRefDexClassLoader.get();
    }
    private static int[] getDisplayInfo(Context context){
        // Array order is orientation, screen width, screen height.
        return new int[]{DeviceUtil.getScreenOrientation(context),DeviceUtil.getScreenWidth(context),DeviceUtil.getScreenHeight(context)};
    }


    protected void onARError(int errorcode)
    {

        for(final OnInsightARCallback l : listARStatusListeners)
        {
            // Each listener receives the code together with the message InsightARError maps it to.
            l.onARError(errorcode, InsightARError.getErrorMessage(errorcode));
        }
    }

    protected void onARAnchorUpdated(InsightARAnchorData newAnchor)
    {

        // Null anchors are ignored, so listeners never get a null update.
        if (newAnchor == null)
        {
            return;
        }

        for(final OnInsightARCallback l : listARStatusListeners)
        {
            l.onAnchorUpdated(newAnchor);
        }
    }

    protected void onARUpdate(InsightARResult arResult)
    {
        // A null result produces no onTracking call.
        if (arResult == null) {
            return;
        }
        for(final OnInsightARCallback l : listARStatusListeners)
        {
            l.onTracking(arResult);
        }
    }

    protected void onARAnchorAdded(InsightARAnchorData newAnchor)
    {
        // A null anchor produces no onAnchorAdded call.
        if (newAnchor == null)
        {
            return;
        }
        for(final OnInsightARCallback l : listARStatusListeners)
        {
            l.onAnchorAdded(newAnchor);
        }
    }

    protected void onARAnchorRemoved(InsightARAnchorData deletedAnchor)
    {
        // A null anchor produces no onAnchorRemoved call.
        if (deletedAnchor == null)
        {
            return;
        }


        for(final OnInsightARCallback l : listARStatusListeners)
        {
            l.onAnchorRemoved(deletedAnchor);
        }
    }

    @Deprecated
    public void registerInsightARListener(OnInsightARCallback listener)
    {
        if(listener == null)
        {
            return;
        }
        // contains uses equals, so a listener equal to one already held is not added twice.
        if(listARStatusListeners.contains(listener) == false)
        {
            listARStatusListeners.add(listener);
        }

    }

    @Deprecated
    public void unregiseterInsightARListener(OnInsightARCallback listener)
    {
        if(listARStatusListeners == null)
        {
            return;
        }
        // Removes the first equal element; an unregistered or null listener leaves the list
        // unchanged.
        listARStatusListeners.remove(listener);
    }

    public void iarInit(Context takeContext, String iConfigFilePath, OnInsightARCallback callback)
    {
        // Delegates with an empty render resource path.
        iarInit(takeContext,iConfigFilePath,"", callback);
    }

    public void iarInit(Context takeContext, String iConfigFilePath, String iRenderResPath, OnInsightARCallback callback) {

        InsightLog.i(TAG, "-ar- iarInit configPath:" + iConfigFilePath+", " + iRenderResPath);
        checkNativeSetupAndDo();
        // Registers with the stored key and secret when registration has not been recorded; if
        // iarRegister was never called, both arguments are null.
        if(!hasNativeRegisted)
        {
            iarRegisterNative(keySecret[0],keySecret[1]);
            hasNativeRegisted = false;
        }
        // Adding the callback only when it is new keeps repeated iarInit calls from delivering
        // every event twice.
        if (callback != null && !listARStatusListeners.contains(callback))
            listARStatusListeners.add(callback);

        // Native init runs after registration and after the callback is attached.
        iarInitWithAssetPathNative(takeContext,iConfigFilePath,iRenderResPath);
    }


    public void iarReload(String iConfigFilePath)
    {
        // Delegates with an empty render resource path, matching the short iarInit overload.
        iarReload(iConfigFilePath,"");
    }

    public void iarReload(String iConfigFilePath, String iRenderResPath)
    {
        InsightLog.i(TAG, "-ar- iarReload:" + iConfigFilePath+", " + iRenderResPath);
        // Resets the running engine with new asset paths; this does not go through the init or
        // registration checks.
        iarResetWithAssetPathNative(iConfigFilePath,iRenderResPath);
    }
    public int[] iarGetBackgroundTexture()
    {
        return iarGetVideoTextureNative();
    }
    public void setBackgroundTexture(int[] texId)
    {
        nativeSetBackgroundTexture(texId);
    }

    public void iarUpdateOnGLThread()
    {
        iarUpdateOnGLThreadNative();
    }

    public void iarStop() {
        InsightLog.i(TAG, "-ar- iarStop");
        // The native engine is stopped before listeners are cleared and native resources are
        // released; both flags are then reset, while keySecret is kept for a later iarInit.
        iarStopNative();
        if(listARStatusListeners != null)
        {
            listARStatusListeners.clear();
        }
        releaseNative();
        hasNativeInited = false;
        hasNativeRegisted = false;
    }
    public void onSurfaceAttrChanged(int displayRotation, int width, int height){
        onSurfaceAttrChangedNative(displayRotation,width,height);
    }


    public InsightARAnchorData iarGetLastHitTest(float  screenNormalizedX, float screenNormalizedY){
        // The arguments are passed straight to the native hit test; the result is whatever anchor
        // data the native call returns.
        return iarGetLastHitTestNative(screenNormalizedX,screenNormalizedY);
    }

    public int iarGetCurrentAREngineType() {
        return iarGetCurrentAREngineNative();
    }


    public Image iarGetCurrentVideoImage()
    {
        return getCurrentVideoImageNative();
    }

    public void useExteralVideoTexture(){
        this.useExteralVideoTextureNative();
    }

    public void useRightCoords(){
        this.useRightCoordsNative();
    }

    public void switchCamera() {
        InsightLog.i(TAG, "-ar- switchCamera");
        iarSwitchCameraNative();
    }

    public static void setDefaultCameraFacingDirection(boolean referFacingFront){
        // Static, so it can be called without a session instance.
        setDefalutCameraPositionNative(referFacingFront);
    }
}
