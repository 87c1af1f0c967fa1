/*
 * Read and write access to a navigation entry point's fields. Page can be set here but has no
 * getter.
 */
package be.jalrato.daisyonlineandroid.parser.interfaces;

public interface INavigableEntryPoint {

	public String getTitle();

	public void setTitle(String title);

	public int getPlayOrder();


	public void setPlayOrder(int playOrder);


	public void setPage(int page);


	public String getSmilReference();

	public void setSmilReference(String smilReference);


	public String getClazz();

	public void setClazz(String clazz);

}
