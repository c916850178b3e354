/*
 * Plain stand-in (not a rebuild) for SVGAPlayer's SVGAVideoEntity, a parsed animation. The
 * stand-in does not decode the file: every animation it parses lasts 40 frames at 20 frames a
 * second.
 */
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    final int frames = 40;
    final int fps = 20;

    SVGAVideoEntity() {
    }
}
