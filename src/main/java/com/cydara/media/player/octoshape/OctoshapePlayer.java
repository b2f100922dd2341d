package com.cydara.media.player.octoshape;

/** Names the player's wake lock (VOPlayer tags it with this class name). */
public class OctoshapePlayer {
}
