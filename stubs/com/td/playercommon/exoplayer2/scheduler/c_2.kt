// Stand-in (see com.td.playercommon.exoplayer2.offline.DownloadService): a scheduler that restarts
// downloads; the SDK uses none.
package com.td.playercommon.exoplayer2.scheduler

interface c_2
