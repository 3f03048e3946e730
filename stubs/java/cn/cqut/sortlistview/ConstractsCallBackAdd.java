// Stand-in for the cn.cqut sortlistview contact list: the row click callback its adapters call.
package cn.cqut.sortlistview;

import android.view.View;

/**
 * Two click forms: a friend row passes its status text and row object; a contact row passes the
 * contact id and a text about the row.
 */
public interface ConstractsCallBackAdd {
    void onClick(View view, String status, int position, Object targetObject);

    void onClick(View view, Long contactId, int position, String text);
}
