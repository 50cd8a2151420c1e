// Stand-in helper for the engines' native receivers (Cocos2d-x, Unreal): those are the games' C++
// side, not part of this project. The receiver stand-ins record each call here and print it.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EngineReceiver {
    /** Every call that reached an engine, as "Receiver.method(arg, arg...)". */
    public static final List<String> calls = new ArrayList<>();

    public static void record(String engine, String receiverMethod, Object... args) {
        String call = receiverMethod + "(" + String.join(", ", Arrays.stream(args).map(String::valueOf).toArray(String[]::new)) + ")";
        synchronized (calls) {
            calls.add(call);
        }
        System.out.println(engine + " <- " + call);
    }
}
