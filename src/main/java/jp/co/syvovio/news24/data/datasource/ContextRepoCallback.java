/*
 * Base repository callback that holds a context hash code; because the no-argument constructor is
 * private, subclasses must supply a hash code.
 */
package jp.co.syvovio.news24.data.datasource;

public abstract class ContextRepoCallback<T> implements DataSource.RepoCallback<T> {

    public int contextHashCode;

    private ContextRepoCallback() {
    }


    public ContextRepoCallback(int hashCode) {
        this.contextHashCode = hashCode;
    }


}
