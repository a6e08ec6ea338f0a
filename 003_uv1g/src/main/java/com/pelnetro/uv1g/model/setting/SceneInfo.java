/*
 * Holds three scene bytes read from the start of a message: the current scene, the number of
 * scenes and the scene to program. Its only constructor takes that byte array, and it has no
 * setters or toBytes. An instance therefore holds just what the message carried and is compared by
 * value.
 */
package com.pelnetro.uv1g.model.setting;

public class SceneInfo {
    private byte currentScene;
    private byte numberOfScenes;
    private byte sceneToProgram;

    public SceneInfo(byte[] message) {
        this.currentScene = message[0];
        this.numberOfScenes = message[1];
        this.sceneToProgram = message[2];
    }

    public byte getCurrentScene() {
        return currentScene;
    }

    public byte getNumberOfScenes() {
        return numberOfScenes;
    }

    public byte getSceneToProgram() {
        return sceneToProgram;
    }

    @Override
    public String toString() {
        return "currentScene=" + this.currentScene + " numberOfScenes=" + this.numberOfScenes + " sceneToProgram=" + this.sceneToProgram;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }

        if(!(object instanceof SceneInfo)) {
            return false;
        }

        SceneInfo m = (SceneInfo) object;

        // All three bytes take part, so two instances that differ only in sceneToProgram are
        // unequal.
        return this.currentScene == m.getCurrentScene()
            && this.numberOfScenes == m.getNumberOfScenes()
            && this.sceneToProgram == m.getSceneToProgram();
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + this.currentScene;
        hash = 31 * hash + this.numberOfScenes;
        hash = 31 * hash + this.sceneToProgram;

        return hash;
    }
}
