package com.lib.xcloud_flutter.model;

import com.lib.XCloudSDK;
import com.lib.xcloud_flutter.pigeon.XCloudAPIGen;

/**
 * The original picture file of a record, downloaded whole; its bytes come with the download's end.
 */
public class OriginalPicDownload extends ThumbnailDownload {

    public OriginalPicDownload(int userHandle, String deviceId, String fileName, int channel, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        super(userHandle, deviceId, fileName, channel, result);
    }

    @Override
    public void execute() {
        XCloudSDK.MediaRecordDownload(userHandle, deviceId, fileName, channel);
    }
}
