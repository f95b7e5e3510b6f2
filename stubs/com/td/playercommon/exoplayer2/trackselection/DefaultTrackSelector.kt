// Stand-in (see com.td.playercommon.exoplayer2.Player): the player picks no tracks.
package com.td.playercommon.exoplayer2.trackselection

class DefaultTrackSelector
