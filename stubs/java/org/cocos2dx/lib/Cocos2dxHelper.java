// Stand-in for the Cocos2d-x engine's Cocos2dxHelper, with only the members this game calls.
// There is no sound engine: the effects volume is only kept.
package org.cocos2dx.lib;

public class Cocos2dxHelper {

    private static float effectsVolume = 1.0f;

    public static void setEffectsVolume(float volume) {
        effectsVolume = volume;
    }
}
