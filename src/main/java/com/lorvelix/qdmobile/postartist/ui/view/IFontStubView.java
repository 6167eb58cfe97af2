/*
 * Groups the callbacks through which presenters deliver loaded font data: families, bubbles and
 * static families, each with a single result method. FontFamilyStubView implements the family
 * callback.
 */
package com.lorvelix.qdmobile.postartist.ui.view;

import com.lorvelix.qdmobile.postartist.model.ListFontStatic;
import com.lorvelix.qdmobile.postartist.model.ListResourceBubble;
import com.lorvelix.qdmobile.postartist.model.ListResourceFont;
import com.lorvelix.qdmobile.postartist.presenter.IBasePresenter;
import com.lorvelix.qdmobile.postartist.presenter.ICatergoryView;

public interface IFontStubView{
    interface IFontFamilyStubView extends IBasePresenter{
        void onGetFontFamily(ListResourceFont listResourceFont);
    }

    interface IFontBubbleStubView extends IBasePresenter{
        void onGetFontBubble(ListResourceBubble listResourceBubble);
    }

    interface IStaticFontFamilyView extends ICatergoryView{
        void onGetStaticFontFamily(ListFontStatic listFontStatic);
    }
}
