/*
 * Accessor contract for navigation entries: class string, play order, SMIL reference and title,
 * each with a getter and a setter.
 */
package be.jalrato.daisyonlineandroid.daisy.models.interfaces;

public interface INavigableEntryPoint {

    String getClazz();

    int getPlayOrder();

    String getSmilReference();

    String getTitle();

    void setClazz(String clazz);

    void setPlayOrder(int playOrder);

    void setSmilReference(String smilReference);

    void setTitle(String title);

}
