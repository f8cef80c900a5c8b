/*
 * Keeps at most one player per device serial number in a shared map and hands it out, choosing a
 * WebRTC or Ijk player from the device's isWebRTC flag. When a device's transport no longer
 * matches its cached player, getPlayer releases the old player and creates a replacement, so
 * callers get a player of the matching kind. The other methods act on the whole map: resume, stop
 * or release every player, or stop all but one. The map itself has no locking; only creating the
 * manager is synchronized.
 */
package com.ai.addxvideo.addxvideoplay.addxplayer;

import com.ai.addx.model.DeviceBean;
import com.ai.addxvideo.addxvideoplay.addxplayer.addxijkplayer.AddxVideoIjkPlayer;
import com.ai.addxvideo.addxvideoplay.addxplayer.webrtcplayer.AddxVideoWebRtcPlayer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AddxPlayerManager {
    private static final String TAG = AddxPlayerManager.class.getSimpleName();
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile AddxPlayerManager addxPlayerManager = null;
    HashMap<String,IVideoPlayer> playerMap = new HashMap<>();

   private AddxPlayerManager(){}
    public static AddxPlayerManager getInstance(){
        if(addxPlayerManager == null){
            synchronized (AddxPlayerManager.class){
                if(addxPlayerManager == null){
                    addxPlayerManager = new AddxPlayerManager();
                }
            }
        }
        return addxPlayerManager;
    }

    /**
     * Returns null rather than an empty collection when no player exists; otherwise it returns a
     * live view of the map's values.
     */
    public Collection<IVideoPlayer> getAllPlayer(){
        if(playerMap == null || playerMap.size() == 0){
            return null;
        }
        return playerMap.values();
    }

    /**
     * Example: the map holds an Ijk player for a device that now reports isWebRTC true, so the Ijk
     * player is removed and released, and a new WebRTC player is stored and returned. A null
     * device yields null.
     */
    public IVideoPlayer getPlayer(DeviceBean device){
        if(device == null){
            return null;
        }
        if(playerMap.containsKey(device.getSerialNumber())){
           IVideoPlayer currentPlayer = playerMap.get(device.getSerialNumber());
           if(currentPlayer instanceof AddxVideoWebRtcPlayer && device.isWebRTC()){
                return currentPlayer;
           }
           if(currentPlayer instanceof AddxVideoIjkPlayer && !device.isWebRTC()){
               return currentPlayer;
           }
           IVideoPlayer oldPlayer = playerMap.remove(device.getSerialNumber());
           oldPlayer.release();
        }

        IVideoPlayer newPlayer = null;
        if(device.isWebRTC()){
            newPlayer = new AddxVideoWebRtcPlayer();
        }else {
            newPlayer = new AddxVideoIjkPlayer();
        }
        playerMap.put(device.getSerialNumber(),newPlayer);
        return newPlayer;
    }

    /**
     * Lookup only: it never creates a player, and returns null when the serial is absent or mapped
     * to a non-WebRTC player.
     */
    public AddxVideoWebRtcPlayer getWebRTCPlayer(String sn){
        if(playerMap.containsKey(sn)){
            IVideoPlayer currentPlayer = playerMap.get(sn);
            if(currentPlayer instanceof AddxVideoWebRtcPlayer){
                return (AddxVideoWebRtcPlayer) currentPlayer;
            }
        }

        return null;
    }

    public void releasePlayer(DeviceBean deviceBean) {
        if(playerMap.containsKey(deviceBean.getSerialNumber())){
            IVideoPlayer oldPlayer = playerMap.remove(deviceBean.getSerialNumber());
            if(null != oldPlayer){
                oldPlayer.release();
            }
        }

    }

    public void onResumeAll() {
        if(playerMap.size() > 0){
            Collection<IVideoPlayer> players = playerMap.values();
            if(players != null){
                for(IVideoPlayer player : players){
                    player.startLive();
                }
            }
        }
    }

    public void stopAll(){
        if(playerMap.size() > 0){
            Collection<IVideoPlayer> players = playerMap.values();
            if(players != null){
                for(IVideoPlayer player : players){
                    player.stop();
                }
            }
        }
    }

    /**
     * Removing through the iterator drops entries while iterating without
     * ConcurrentModificationException, and the map ends empty.
     */
    public void releaseAll() {
        if(playerMap.size() > 0){
            Set<Map.Entry<String, IVideoPlayer>> playerSet = playerMap.entrySet();
            if(playerSet != null){
                Iterator<Map.Entry<String, IVideoPlayer>> iterator = playerSet.iterator();
                while (iterator.hasNext()){
                    Map.Entry<String, IVideoPlayer> playerEntry = iterator.next();
                    playerEntry.getValue().release();
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Players that are neither playing nor preparing are skipped; only active players under other
     * serials are stopped.
     */
    public void stopOther(String serialNumber) {
        if(playerMap.size() > 0){
            for(Map.Entry<String, IVideoPlayer> playerEntry : playerMap.entrySet()){
                if(!playerEntry.getKey().equals(serialNumber) && (playerEntry.getValue().isPlaying() || playerEntry.getValue().isPreparing())){
                    playerEntry.getValue().stop();
                }
            }
        }
    }

    /**
     * Drops the player from the map but calls only releaseRenderView on it, not release; the next
     * getPlayer for this device builds a new player.
     */
    public void releaseRenderView(DeviceBean currentDevice) {
        if(currentDevice != null){
            if(playerMap.containsKey(currentDevice.getSerialNumber())){
                IVideoPlayer oldPlayer = playerMap.remove(currentDevice.getSerialNumber());
                if(null != oldPlayer){
                    oldPlayer.releaseRenderView();
                }
            }
        }

    }
}
