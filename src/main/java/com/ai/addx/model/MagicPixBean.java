package com.ai.addx.model;

/** The MagicPix (image enhancing) capability of this phone. */
public class MagicPixBean implements JsonBean {
}
