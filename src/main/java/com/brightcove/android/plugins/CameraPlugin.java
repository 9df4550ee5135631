/*
 * Serves three camera commands from the JavaScript side: taking a photo with the camera app,
 * picking an existing image, and reporting whether the device has a camera. The two photo commands
 * start another activity and return null. The command travels with that activity and is completed
 * in onActivityResult, which dispatches on the request code. In workshop mode the final result is
 * a base64 JPEG data URI of a downsized copy instead of a file path. initialize fills the static
 * camera flag that takePhoto and isCameraAvailable read, so it must run first.
 */
package com.brightcove.android.plugins;

import android.content.Intent;
import android.net.Uri;

import com.brightcove.android.Command;
import com.brightcove.android.CommandResult;
import com.brightcove.android.Plugin;
import com.brightcove.android.StatFSHelper;
import com.brightcove.android.util.AssetUtil;
import com.brightcove.android.util.BitmapUtil;
import com.brightcove.android.util.Logger;

import java.io.IOException;

import org.json.JSONException;

public class CameraPlugin extends Plugin {

  /*
   * Constants
   */

  public static final int REQUEST_CODE_TAKE_PHOTO = 101;
  public static final int REQUEST_CODE_GET_PHOTO  = 102;

  private static final Logger sLogger = new Logger(CameraPlugin.class);

  public static final String  COMMAND_TAKE_PHOTO          = "TakePhoto".toLowerCase();
  public static final String  COMMAND_GET_PHOTO           = "GetPhoto".toLowerCase();
  public static final String  COMMAND_IS_CAMERA_AVAILABLE = "IsCameraAvailable".toLowerCase();
  /**
   * 2 × 1024 × 1024 = 2,097,152 bytes; takePhoto needs strictly more free space than this on
   * external storage.
   */
  public static final long TWO_MEGABYTES = 2L * 1024L * 1024L;

  /*
   * Fields
   */

  private static Boolean sCameraDetected = null;
  /**
   * These helpers are fields so that the setters below can replace them.
   */
  BitmapUtil mBitmapUtil = new BitmapUtil();
  AssetUtil mAssetUtil = new AssetUtil();
  StatFSHelper mFSHelper = new StatFSHelper();

  @Override
  public void initialize() {
    sCameraDetected = getContext().getPackageManager().hasSystemFeature("android.hardware.camera");
  }
  /**
   * Executes the command and returns its CommandResult.
   * @param pCommand The command to execute
   * @return CommandResult, or null when the result is delivered later
   */
  @Override
  public CommandResult exec(Command pCommand) throws JSONException {
    CommandResult commandResult=null;
    if (pCommand.getAction().equalsIgnoreCase(COMMAND_TAKE_PHOTO)) {
      commandResult = takePhoto(pCommand);
    } else if (pCommand.getAction().equalsIgnoreCase(COMMAND_GET_PHOTO)) {
      commandResult = getPhoto(pCommand);
    } else if (pCommand.getAction().equalsIgnoreCase(COMMAND_IS_CAMERA_AVAILABLE)){
      commandResult = isCameraAvailable(pCommand);
    } else {
      throw new IllegalArgumentException("Command not supported:" + pCommand.getAction());
    }
    return commandResult;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent intent, Command command) throws IOException, JSONException {
    switch (requestCode) {
      case REQUEST_CODE_TAKE_PHOTO:
        onTakePhotoResult(command, resultCode, intent);
        break;
      case REQUEST_CODE_GET_PHOTO:
        onGetPhotoResult(command, resultCode, intent);
        break;
      default:
        // Unknown request codes are only logged, and the command is left as it was.
        sLogger.e("Not recognizing request code: %s, and result code: %s, intent: %s", String.valueOf(requestCode), String.valueOf(resultCode), intent.toString());
    }
  }

  /**
   * The path stored on the command before launch is the result; only workshop mode replaces it
   * with image data read from that file.
   */
  private void onTakePhotoResult(Command command, int resultCode, Intent intent) throws IOException {
    sLogger.d("onTakePhotoResult()");
    if (getAppConfig().getBooleanProperty("workshopMode")) {
      String filePath = command.getCommandResult().getResultString();
      command.setCommandResult("data:image/jpg;base64," + mBitmapUtil.getDownSizedPhotoData(filePath));
    }
  }

  private void onGetPhotoResult(Command command, int resultCode, Intent intent) throws JSONException, IOException {
    sLogger.d("onGetPhotoResult(), command:%s", command);
    // The chosen image comes back as a content Uri in the intent data and is resolved to a file
    // path before use.
    String filePath = mAssetUtil.getRealPathFromURI(getContext(), intent.getData());
    if (!getAppConfig().getBooleanProperty("workshopMode")) {
      command.setCommandResult(filePath);
    } else {
      command.setCommandResult("data:image/jpg;base64," + mBitmapUtil.getDownSizedPhotoData(filePath));
    }
  }

  private CommandResult isCameraAvailable(Command pCommand) throws JSONException {
    sLogger.d("isCameraAvailable() is called: %s", pCommand);
    return new CommandResult().setResult(sCameraDetected);
  }
  
  private CommandResult takePhoto(Command pCommand) throws JSONException {
    sLogger.d("takePhoto() is called: %s", pCommand);

    CommandResult result = null;
    // The checks run in order, and the first failure returns a false result with its message:
    // camera, writable storage, more than 2 MiB free, then the /DCIM/camera directory.
    if (!sCameraDetected) {
      result = new CommandResult(false).putErrorMessageToResult("Camera is not available.");
    } else if (!externalStorageWritable()) {
      sLogger.d("Internal storage is not writable.");
      result = new CommandResult(false).putErrorMessageToResult("Internal storage is not writable.");
    } else if (!enoughSpaceAvailable()) {
      sLogger.d("Available internal storeage is low");
      result = new CommandResult(false).putErrorMessageToResult("Available internal storeage is low");
    } else if (!mAssetUtil.mkdirs("/DCIM/camera")) {
      result = new CommandResult(false).putErrorMessageToResult("Can not create the directory on internal storeage.");
    } else {
      // The millisecond timestamp names the file; for example, 1000 gives
      // /DCIM/camera/IMG_1000.jpg under external storage.
      String ts = String.valueOf(System.currentTimeMillis());
      Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
      Uri uri = mAssetUtil.getUriForFileUsingExternalStorage("/DCIM/camera/IMG_" + ts + ".jpg");
      // The output extra tells the camera app to write the full image to this Uri rather than
      // return a thumbnail.
      intent.putExtra("output", uri);
      // The result is delivered in onActivityResult once the camera app returns
      pCommand.setCommandResult(uri.getPath());
      // result stays null on this path, so exec returns nothing now, and onTakePhotoResult reads
      // back the path set above.
      startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO, pCommand);
    }
    return result;
  }

  private boolean externalStorageWritable() {
    return getContext().externalStorageWritable();
  }
  
  private CommandResult getPhoto(Command pCommand) {
    sLogger.d("getPhoto() is called: %s", pCommand);
    Intent mediaChooser = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    startActivityForResult(mediaChooser, REQUEST_CODE_GET_PHOTO, pCommand);
    return null;
  }
  
  public void setBitmapUtil(BitmapUtil bitmapUtil) {
    mBitmapUtil = bitmapUtil;
  }
  
  public void setAssetUtil(AssetUtil assetUtil) {
    mAssetUtil = assetUtil;
  }
  
  private boolean enoughSpaceAvailable() {
    return mFSHelper.availableSpaceOnExternalStorage() > TWO_MEGABYTES;
  }
}
