package com.obmenia.reporter;

import java.util.HashMap;

/**
 * The game's report parameters; reports and heartbeats each send a copy of this map with their own
 * fields added.
 */
public interface IGameParam {
    HashMap<String, String> getGameParams();
}
