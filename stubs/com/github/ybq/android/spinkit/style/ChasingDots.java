// Stand-in for SpinKit's ChasingDots style: a plain Sprite.
package com.github.ybq.android.spinkit.style;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class ChasingDots extends Sprite {
}
