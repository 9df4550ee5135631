package com.brightcove.android;

import android.os.Environment;
import android.os.StatFs;

/**
 * Reports the space available on the external storage volume, stat'ed anew at each call.
 */
public class StatFSHelper {

  /*
   * Create a class instance that can be used for repeated calls.
   */
  public StatFSHelper() {
  }

  /*
   * Return the space (in bytes) available on the external storage volume,
   * computed as available block count times block size.
   */
  public long availableSpaceOnExternalStorage() {
       StatFs externalStorageFS = new StatFs( Environment.getExternalStorageDirectory().toString());
       
       int blockCount = externalStorageFS.getAvailableBlocks();
       int blockSize = externalStorageFS.getBlockSize();
       
       // Widening to long before multiplying avoids int overflow, e.g. 1,000,000 blocks of 4096
       // bytes is about 4.1e9 bytes.
       return (long) blockCount * blockSize;
  }
}
