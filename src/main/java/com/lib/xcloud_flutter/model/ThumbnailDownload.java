/*
 * Pairs a record thumbnail request with the Dart result that waits for it. execute only starts the
 * SDK download; the result is answered later, when the bytes arrive, through getResult. The fields
 * are protected so a subclass can start another SDK download from them in its own execute.
 */
package com.lib.xcloud_flutter.model;

import com.lib.XCloudSDK;
import com.lib.xcloud_flutter.pigeon.XCloudAPIGen;

/**
 * One record thumbnail to download; its result is answered when the thumbnail's bytes arrive.
 */
public class ThumbnailDownload {
    protected final int userHandle;
    protected final String deviceId;
    protected final String fileName;
    protected final int channel;
    private final XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result;

    public ThumbnailDownload(int userHandle, String deviceId, String fileName, int channel, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        this.userHandle = userHandle;
        this.deviceId = deviceId;
        this.fileName = fileName;
        this.channel = channel;
        this.result = result;
    }

    /**
     * Hands back the held result itself; whoever receives it answers Dart through it.
     */
    public XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> getResult() {
        return result;
    }

    public void execute() {
        XCloudSDK.DownloadRecordThumbnail(userHandle, deviceId, fileName, channel, 0);
    }
}
