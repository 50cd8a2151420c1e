/*
 * Empty class with no fields or methods.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

public class KGMp3Player
{
}
