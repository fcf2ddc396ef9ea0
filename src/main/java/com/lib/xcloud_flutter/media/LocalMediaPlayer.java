/*
 * Answers the Flutter request to play a local video file by sending an ACTION_VIEW intent for it
 * to whichever installed app accepts it, then reports response code 0 to the caller.
 */
package com.lib.xcloud_flutter.media;

import android.content.Intent;
import android.net.Uri;

import com.blankj.utilcode.util.ActivityUtils;
import com.lib.xcloud_flutter.pigeon.XCloudAPIGen;

import java.io.File;

public class LocalMediaPlayer implements XCloudAPIGen.XCloudVideoPlayApiHost {
    @Override
    public void xcPlayNormalVideo(String videoFile, Long videoType, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The MIME type is fixed to video/mp4, whatever videoType holds.
        intent.setDataAndType(Uri.fromFile(new File(videoFile)), "video/mp4");
        ActivityUtils.startActivity(intent);
        result.success(new XCloudAPIGen.OriginResponse.Builder().setCode(0L).build());
    }

    @Override
    public void xcPlayFishVideo(String videoFile, Long videoType, XCloudAPIGen.Result<XCloudAPIGen.OriginResponse> result) {

    }
}
