package com.unity3d.player;

/**
 * Stand-in for the Unity engine's IUnityPlayerLifecycleEvents (the engine is not served). The
 * host activity implements it; this stand-in player never unloads or quits on its own.
 */
public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
