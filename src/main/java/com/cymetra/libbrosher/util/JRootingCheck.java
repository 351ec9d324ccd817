/*
 * Reports a rooted device when any of four fixed paths exists, stopping at the first one found;
 * otherwise it returns false.
 */
package com.cymetra.libbrosher.util;

import java.io.File;

/**
 * 단말 루팅 여부 확인 (su 실행파일 존재 여부).
 */
public class JRootingCheck {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"};

    public boolean isRootingCheck() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
