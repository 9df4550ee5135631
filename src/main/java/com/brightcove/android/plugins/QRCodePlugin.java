package com.brightcove.android.plugins;

import android.content.Intent;

import com.brightcove.android.Command;
import com.brightcove.android.CommandResult;
import com.brightcove.android.Plugin;

/**
 * Command "GetQRCode": scans a code with a barcode scanner and answers with the scanned text.
 */
public class QRCodePlugin extends Plugin {

    /**
     * Request code that matches the scanner's result back to this plugin.
     */
    public static final int REQUEST_CODE_SCAN = 103;

    @Override
    public CommandResult exec(Command pCommand) {
        startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"),
                REQUEST_CODE_SCAN, pCommand);
        // The answer comes later, through setCommandResult in onActivityResult, after the scanner
        // returns.
        return null;
    }

    @Override
    public void onActivityResult(int pRequestCode, int pResultcode, Intent pIntent, Command pCommand) {
        pCommand.setCommandResult(pIntent.getStringExtra("SCAN_RESULT"));
    }
}
