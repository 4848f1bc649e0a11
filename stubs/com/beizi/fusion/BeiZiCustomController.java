// Stand-in for BeiZi ads (com.beizi.fusion, not served here): the app's say over what the ad SDK may read from the
// device. The app passes none.
package com.beizi.fusion;

public abstract class BeiZiCustomController {
}
