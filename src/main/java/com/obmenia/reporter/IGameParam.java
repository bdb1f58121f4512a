package com.obmenia.reporter;

import java.util.HashMap;

/**
 * The game's report parameters; reports and heartbeats read and extend this map.
 */
public interface IGameParam {
    HashMap<String, String> getGameParams();
}
