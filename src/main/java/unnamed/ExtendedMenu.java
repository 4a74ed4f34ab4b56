/*
 * A menu builder whose addSubMenu creates the item through the inherited a call, builds a
 * SubMenuBuilder from e(), this menu and that item, passes the submenu to item.a and returns it.
 */
package unnamed;

import android.content.Context;
import android.view.SubMenu;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.view.menu.SubMenuBuilder;

public class ExtendedMenu extends MenuBuilder {
    public ExtendedMenu(Context context) {
        super(context);
    }
    @Override
    public SubMenu addSubMenu(int group, int id, int categoryOrder, CharSequence title) {
        final MenuItemImpl item = (MenuItemImpl) a(group, id, categoryOrder, title);
        final SubMenuBuilder subMenu = new SubMenuBuilder(e(), this, item);
        item.a(subMenu);
        return subMenu;
    }
}
