// Stand-in for SpinKit's RotatingPlane style: a plain Sprite.
package com.github.ybq.android.spinkit.style;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class RotatingPlane extends Sprite {
}
