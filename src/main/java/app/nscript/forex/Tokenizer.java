/*
 * Holds scanning state (two opener/closer bracket pairs, a text buffer, an in-string flag and a
 * nesting depth) and stores three handlers through setters. The handler interfaces declare no
 * methods.
 */
package app.nscript.forex;

public class Tokenizer {

    String[][] pairs = {{"(",")"},{"<",">"}};
    StringBuilder buffer = new StringBuilder();
    boolean inString = false;
    int depth = 0;
    FirstHandler firstHandler;
    SecondHandler secondHandler;
    ThirdHandler thirdHandler;

    public void setFirstHandler(FirstHandler firstHandler) {
        this.firstHandler = firstHandler;
    }

    public void setSecondHandler(SecondHandler secondHandler) {
        this.secondHandler = secondHandler;
    }

    public void setThirdHandler(ThirdHandler thirdHandler) {
        this.thirdHandler = thirdHandler;
    }

    interface FirstHandler {

    }

    interface SecondHandler {

    }

    interface ThirdHandler {

    }
}
