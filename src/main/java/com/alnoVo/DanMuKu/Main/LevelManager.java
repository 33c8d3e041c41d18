/*
 * Holds level entries fetched from the server and answers share and download checks against fixed
 * thresholds. loadLevels collects the ids of the given channels and levels, requestLevels submits
 * a QueryIdSetsTask through RequestDispatcher, and its success callback replaces both lookup maps,
 * each grouped by type. Until a request succeeds the maps are null, so lookups return NONE and
 * every check is false; a failure leaves the maps as they were.
 */
package com.alnoVo.DanMuKu.Main;

import com.protocol.model.LevelConfig;
import com.protocol.chat.ChatProtos;
import com.alnoVo.DanMuKu.chat.RequestDispatcher;
import com.alnoVo.DanMuKu.comment.fetch.QueryIdSetsTask;
import com.alnoVo.DanMuKu.forum.ListCursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LevelManager {

    private LevelManager() {

    }

    /**
     * The JVM initialises this holder on the first getInstance call, creating the single instance
     * lazily without explicit locking.
     */
    private static class InstanceHolder {
        private static LevelManager instance = new LevelManager();
    }

    public static LevelManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Levels grouped by type from the callback's levels list; read by the share checks.
     */
    private Map levelsByType;

    /**
     * The callback's channels list, grouped the same way; read by the download checks.
     */
    private Map levelsByUser;

    public void loadLevels(List channels, List levels) {
        // Null lists add no ids, and duplicate ids collapse in the sets.
        Set channelIds = new HashSet<>();

        if (channels != null) {
            for (ChatProtos.ChannelInfo channel : (List<ChatProtos.ChannelInfo>) channels) {
                channelIds.add(channel.getId());
            }
        }

        Set levelIds = new HashSet<>();

        if (levels != null) {
            for (LevelConfig.Level level : (List<LevelConfig.Level>) levels) {
                levelIds.add(level.getId());
            }
        }

        requestLevels(channelIds, levelIds);
    }

    public void requestLevels(Set channelIds, Set levelIds) {

        QueryIdSetsTask task = new QueryIdSetsTask(channelIds, levelIds, new QueryIdSetsTask.QueryIdSetsCallback() {
            @Override
            public void onSuccess(List channels, List levels) {
                // Each success replaces both maps outright instead of merging.
                levelsByType = groupByType(levels);
                levelsByUser = groupByType(channels);
            }

            @Override
            public void onFailure(ListCursor status) {

            }
        });

        RequestDispatcher.getInstance().submit(task);
    }

    private Map groupByType(List levels) {
        Map result = new HashMap();
        for (LevelConfig.Level level : (List<LevelConfig.Level>) levels) {
            List list = (List) result.get(level.getType());

            if (list == null) {
                list = new ArrayList();
                result.put(level.getType(), list);
            }

            list.add(level);
        }
        return result;
    }

    private static final int LEVEL_VIDEO_SHARE = 1000;

    private static final int LEVEL_LIVE_SHARE = 2000;

    private static final int LEVEL_AUDIO_SHARE = 1000;

    private static final int LEVEL_VIDEO_DOWNLOAD = 1000;

    private static final int LEVEL_LIVE_DOWNLOAD = 1000;

    private static final int LEVEL_AUDIO_DOWNLOAD = 3000;

    /**
     * Below every threshold, so a missing type or id fails every check.
     */
    private static final long NONE = -1;

    /**
     * Returns the value of the first level with a matching id in group typeId. Example: group 3
     * holding id 7 with value 1500 makes canShareVideo(7, 3) true, since 1500 >= 1000, and
     * canShareLive(7, 3) false, since 1500 < 2000.
     */
    private long levelOfType(long id, int typeId) {
        List group;
        if (levelsByType == null || (group = (List) levelsByType.get(typeId)) == null) {
            return NONE;
        }

        for (Object aGroup : group) {
            LevelConfig.Level level = (LevelConfig.Level) aGroup;

            if (level.getId() == id) {
                return level.getValue();
            }
        }

        return NONE;
    }

    /**
     * Same lookup as levelOfType, over levelsByUser.
     */
    private long levelOfUser(long id, int typeId) {
        List group;
        if (levelsByUser == null || (group = (List) levelsByUser.get(typeId)) == null) {
            return NONE;
        }

        for (Object aGroup : group) {
            LevelConfig.Level level = (LevelConfig.Level) aGroup;

            if (level.getId() == id) {
                return level.getValue();
            }
        }

        return NONE;
    }

    public boolean canShareVideo(long id, int typeId) {
        return levelOfType(id, typeId) >= LEVEL_VIDEO_SHARE;
    }

    public boolean canShareLive(long id, int typeId) {
        return levelOfType(id, typeId) >= LEVEL_LIVE_SHARE;
    }

    public boolean canShareAudio(long id, int typeId) {
        return levelOfType(id, typeId) >= LEVEL_AUDIO_SHARE;
    }

    public boolean canDownloadVideo(long id, int typeId) {
        return levelOfUser(id, typeId) >= LEVEL_VIDEO_DOWNLOAD;
    }

    public boolean canDownloadLive(long id, int typeId) {
        return levelOfUser(id, typeId) >= LEVEL_LIVE_DOWNLOAD;
    }

    public boolean canDownloadAudio(long id, int typeId) {
        return levelOfUser(id, typeId) >= LEVEL_AUDIO_DOWNLOAD;
    }
}
