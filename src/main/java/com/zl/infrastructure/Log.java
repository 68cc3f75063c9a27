package com.zl.infrastructure;

public class Log {

    //region of debug
    public static void debug(String tag,String message){
        android.util.Log.d(tag,message);
    }
    //endregion

    //region of info
    public static void info(String tag,String message){
        android.util.Log.i(tag,message);
    }
    //endregion

    public static void warn(String tag,String message){

        android.util.Log.w(tag,message);
    }

    //region of error
    public static void error(String tag,String message){

        android.util.Log.e(tag,message);
    }

    /**
     * getMessage may be null; it is then logged as "null".
     */
    public static void error(String tag,Exception ex){

        android.util.Log.e(tag,String.valueOf(ex.getMessage()));
        ex.printStackTrace();
    }


    //endregion
}
