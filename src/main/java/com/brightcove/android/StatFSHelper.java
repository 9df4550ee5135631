package com.brightcove.android;

import android.os.Environment;
import android.os.StatFs;

/**
 * Reports the size of the external storage volume. The StatFs is created once and then reused for
 * later calls.
 */
public class StatFSHelper {

  StatFs mExternalStorageFS;  

  /*
   * Create a class instance that can be used for repeated calls;
   * the external storage volume is stat'ed lazily on first use.
   */
  public StatFSHelper() {
    mExternalStorageFS = null;
  }

  /*
   * Return the size (in bytes) of the external storage volume,
   * computed as block count times block size.
   */
  public long availableSpaceOnExternalStorage() {
       if (mExternalStorageFS == null) {
          mExternalStorageFS = new StatFs( Environment.getExternalStorageDirectory().toString());
       }
       
       int blockCount = mExternalStorageFS.getBlockCount();
       int blockSize = mExternalStorageFS.getBlockSize();
       
       // Widening to long before multiplying avoids int overflow, e.g. 1,000,000 blocks of 4096
       // bytes is about 4.1e9 bytes.
       return new Integer(blockCount).longValue() * blockSize;
  }
}
