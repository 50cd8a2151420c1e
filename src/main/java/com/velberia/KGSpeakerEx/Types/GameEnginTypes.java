/*
 * Three int constants, 0 to 2, identifying a game engine type, with 0 for the unknown case.
 */
package com.velberia.KGSpeakerEx.Types;

public class GameEnginTypes {

    public static final int EM_UNKNOW		= 0;
    public static final int EM_UNITY3D		= 1;
    public static final int EM_COCOSX2D		= 2;
}
