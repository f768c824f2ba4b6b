package com.prinebex.bgstudio.interfaces;

/**
 * Lets the project adapters ask their host to open a photo; MainActivity implements it.
 */
public interface OpenImageInterface {
    /**
     * The host decides how the path is opened; this only passes it on.
     */
    void openImage(String imgPath);
}
