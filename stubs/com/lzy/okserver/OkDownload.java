// Stand-in for OkGo / OkServer (README.md).
package com.lzy.okserver;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;

public class OkDownload {
    /**
     * Ignores the tag, unlike OkDownload, which reuses the task already held under it.
     */
    public static DownloadTask request(String tag, GetRequest request) {
        return new DownloadTask(request);
    }
}
