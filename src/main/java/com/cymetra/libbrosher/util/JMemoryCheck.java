package com.cymetra.libbrosher.util;

import android.os.Environment;

import java.io.File;

/**
 * 저장공간에 받을 파일 크기만큼 남은 공간이 있는지 확인한다.
 */
public class JMemoryCheck {

    public static boolean internalSizeCompare(int _nFileSize) {
        return sizeCompare(Environment.getDataDirectory(), _nFileSize);
    }

    public static boolean externalSizeCompare(int _nFileSize) {
        return sizeCompare(Environment.getExternalStorageDirectory(), _nFileSize);
    }

    // 크기를 모르면(-1) 남은 공간만 있으면 된다.
    private static boolean sizeCompare(File _path, int _nFileSize) {
        return _path.getUsableSpace() > Math.max(_nFileSize, 0);
    }
}
