package com.raltelio.dingdinglawyer;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE = "com.raltelio.dingdinglawyer.permission.JPUSH_MESSAGE";
    }

}
