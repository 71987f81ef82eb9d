// Stand-in for Physicaloid's board list: the boards a .hex file can be burnt to.
package com.physicaloid.lib;

public enum Boards {
    ARDUINO_UNO("Arduino Uno"), ARDUINO_MEGA_2560("Arduino Mega 2560"), ARDUINO_NANO("Arduino Nano");

    public final String text;

    Boards(String text) { this.text = text; }
}
