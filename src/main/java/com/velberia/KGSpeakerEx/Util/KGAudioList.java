/*
 * Holds audio chunks in a synchronized list, where each chunk is a copy of the caller's bytes plus
 * a separately given length; chunks are appended at the end and removed by index.
 */
package com.velberia.KGSpeakerEx.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KGAudioList {
    private List<KGAudioNode> m_AudioList = Collections.synchronizedList(new ArrayList<KGAudioNode>());

    public void addNode(byte[] data, int len){
        m_AudioList.add(new KGAudioNode(data, len));
    }

    public void clean(){
        m_AudioList.clear();
    }

    public KGAudioNode removeNode(int idx){
      // Returns the removed node; an index outside 0 to size()-1 throws IndexOutOfBoundsException.
      return m_AudioList.remove(idx);
    }

    public int size(){
        return m_AudioList.size();
    }

    public class KGAudioNode{
        private byte[] m_Data = null ;
        private int    m_nSize = -1;

        public  KGAudioNode(byte[] data, int len){
            // Cloning keeps later changes to the caller's buffer out of the node; len is stored as
            // given, so it can differ from the array length.
            m_Data = data.clone();
            m_nSize = len;
        }

        public byte[] getData(){
            return m_Data;
        }

        public int getSize(){
            return m_nSize;
        }
    }
}
