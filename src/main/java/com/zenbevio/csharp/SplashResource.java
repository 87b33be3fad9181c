/*
 * Holds one splash image: its resource name, its drawable id and the animation mode used to show
 * it.
 */
package com.zenbevio.csharp;

class SplashResource {
    public SplashResource(String name, int resourceId, ModeType animationMode){
        this.name = name;
        this.resourceId = resourceId;
        this.animationMode = animationMode;
    }
    public String name;
    public int resourceId;
    public ModeType animationMode;
}
