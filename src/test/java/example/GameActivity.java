package example;

import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;
import com.zenbevo.oinkey.Oinkey;
import com.zenbevo.oinkey.OinKeySubscribe;

/**
 * Example host: does the game's part and no more. On create it starts the SDK, chooses the login
 * platforms (guest, phone, Facebook), sets the game and maker ids, prints every message the SDK
 * sends the game, and opens the SDK with the guest type.
 */
public class GameActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Oinkey.initial(this);
        Oinkey.setLoginPlatform(new int[]{3, 103, 2});
        Oinkey.setGameId("1");
        Oinkey.setManufacturerId("1");
        Oinkey.addSubscriber(new OinKeySubscribe() {
            @Override
            public void onMessage(String event, String message) {
                System.out.println("game received " + event + ": " + message);
            }
        });
        Oinkey.show(3);
    }
}
