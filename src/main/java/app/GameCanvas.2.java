package app;

import selmetro.core.GameLoader;
import selmetro.util.AnimationData;

/**
 * Holds the engine, the 13 fighters in pieces and the separate p1. setUpChannels fills the
 * fighters with fixed values.
 */
public final class GameCanvas {
    public byte[] buffer;

    public static byte[] sharedBuffer;

    public GameLoader engine;

    public byte mode = 0;

    public boolean ready;

    // personagens usados no combate
    public Fighter[] pieces;

    public Fighter p1;

    public AnimationData clock;

    /**
     * Configura os personagens da partida, definindo seus atributos
     * e conjuntos de traços.
     *
     * @return sempre true.
     */
    public boolean setUpChannels() {
		// verifica se array pieces não foi alocado ainda
		if(pieces == null) 
            pieces = new Fighter[13];
		
		// inicializa o vetor pieces[] se necessário
        for(int i = 0; i < 13; ++i) {
            // An existing pieces array is reused as it is, so it must hold at least 13 entries.
            // Only null slots get a new Fighter, and fighters already present are overwritten by
            // the blocks below.
            if(pieces[i] == null) 
                pieces[i] = new Fighter(this);
        }

		// p1 is a Fighter of its own, kept outside pieces. It is created once and reused on later
		// calls.
		if(p1 == null) 
            p1 = new Fighter(this);
		
        // The engine and its scriptData must be set before this call. Fighters 1 to 12 take script
        // entries 963 to 974, one each, so scriptData needs at least 975 entries.
        pieces[9].script = this.engine.scriptData[973];
		// Groups follow the index. Odd slots 1 to 11 get group 1, even slots 2 to 12 get group 0,
		// and slot 0 also gets group 1.
		pieces[9].group = 1;
			
        // Stats take five entries, indices 0 to 4, written in the order 0, 1, 3, 2, 4. The values
        // set here range from 5 to 10.
        pieces[9].stats[0] = 9;
        pieces[9].stats[1] = 8;
        pieces[9].stats[3] = 7;
        pieces[9].stats[2] = 9;
        pieces[9].stats[4] = 9;

        // In every block, part slots 0, 2, 3, 4, 7, 8, 9 and 11 get the same values (13, 2, 16, 4,
        // 1, 5, 0 and 3). Only slots 1, 5, 6 and 10 differ between fighters.
        pieces[9].partIds[7] = 1;
        pieces[9].partIds[9] = 0;
        pieces[9].partIds[11] = 3;
        pieces[9].partIds[4] = 4;
        pieces[9].partIds[2] = 2;
        // Slot 1 takes only the values 10, 11 or 12 across all fighters.
        pieces[9].partIds[1] = 10;
        pieces[9].partIds[8] = 5;
        pieces[9].partIds[5] = 9;
        pieces[9].partIds[6] = 8;
        // Slot 10 takes a different value for each of fighters 1 to 12, from 17 to 28. For
        // example, pieces[9] gets 17 and pieces[2] gets 28. pieces[0] and p1 use 19, the same as
        // pieces[11].
        pieces[9].partIds[10] = 17;
        pieces[9].partIds[3] = 16;
        pieces[9].partIds[0] = 13;
        // The trait ids used here run from 0 to 21. In every block, traits 5 and 4, 21 and 6, and
        // 20 and 7 are set in pairs with the same two arguments, so a change to one of a pair goes
        // with the other.
        pieces[9].setTrait(19, 0, 0);
        pieces[9].setTrait(14, 0, 0);
        pieces[9].setTrait(3, 1, 0);
        pieces[9].setTrait(5, 0, 4);
        pieces[9].setTrait(4, 0, 4);
        pieces[9].setTrait(1, 1, 0);
        pieces[9].setTrait(18, 2, 0);
        pieces[9].setTrait(8,  0, 0);
        pieces[9].setTrait(10, 1, 4);
        pieces[9].setTrait(9, 1, 4);
        pieces[9].setTrait(17, 1, 0);
        pieces[9].setTrait(11, 0, 1);
        pieces[9].setTrait(13, 0, 0);
        pieces[9].setTrait(15, 1, 0);
        pieces[9].setTrait(12, 0, 4);
        pieces[9].setTrait(2,  0, 0);
        pieces[9].setTrait(0,  1, 5);
        pieces[9].setTrait(21, 3, 0);
        pieces[9].setTrait(6,  3, 0);
        pieces[9].setTrait(20, 5, 0);
        pieces[9].setTrait(7,  5, 0);
        pieces[9].setTrait(16, 2, 0);
        // refresh() closes each block and comes after all of that fighter's writes, so a new field
        // for a fighter goes above it.
        pieces[9].refresh();

        // Blocks run in the order 9, 7, 11, 5, 3, 1, then 12, 10, 8, 6, 4, 2, then 0 and p1.
        pieces[7].script = this.engine.scriptData[969];
		pieces[7].group = 1;

        pieces[7].stats[0] = 10;
        pieces[7].stats[1] = 8;
        pieces[7].stats[3] = 7;
        pieces[7].stats[2] = 8;
        pieces[7].stats[4] = 7;

        pieces[7].partIds[7] = 1;
        pieces[7].partIds[9] = 0;
        pieces[7].partIds[11] = 3;
        pieces[7].partIds[4] = 4;
        pieces[7].partIds[2] = 2;
        pieces[7].partIds[1] = 10;
        pieces[7].partIds[8] = 5;
        pieces[7].partIds[5] = 6;
        pieces[7].partIds[6] = 8;
        pieces[7].partIds[10] = 18;
        pieces[7].partIds[3] = 16;
        pieces[7].partIds[0] = 13;
        pieces[7].setTrait(19, 5, 0);
        pieces[7].setTrait(14, 0, 0);
        pieces[7].setTrait(3, 1, 0);
        pieces[7].setTrait(5, 1, 4);
        pieces[7].setTrait(4, 1, 4);
        pieces[7].setTrait(1, 1, 0);
        pieces[7].setTrait(18, 5, 0);
        pieces[7].setTrait(8,  0, 0);
        pieces[7].setTrait(9, 0, 4);
        pieces[7].setTrait(17, 1, 0);
        pieces[7].setTrait(11, 9, 0);
        pieces[7].setTrait(13, 0, 0);
        pieces[7].setTrait(15, 1, 0);
        pieces[7].setTrait(12, 1, 4);
        pieces[7].setTrait(2,  0, 2);
        pieces[7].setTrait(0,  0, 0);
        pieces[7].setTrait(21, 3, 0);
        pieces[7].setTrait(6,  3, 0);
        pieces[7].setTrait(20, 5, 0);
        pieces[7].setTrait(7,  5, 0);
        pieces[7].setTrait(16, 2, 0);
        pieces[7].refresh();

        pieces[11].script = this.engine.scriptData[963];
		pieces[11].group = 1;

        pieces[11].stats[0] = 8;
        pieces[11].stats[1] = 7;
        pieces[11].stats[3] = 7;
        pieces[11].stats[2] = 8;
        pieces[11].stats[4] = 9;

        pieces[11].partIds[7] = 1;
        pieces[11].partIds[9] = 0;
        pieces[11].partIds[11] = 3;
        pieces[11].partIds[4] = 4;
        pieces[11].partIds[2] = 2;
        pieces[11].partIds[1] = 12;
        pieces[11].partIds[8] = 5;
        pieces[11].partIds[5] = 6;
        pieces[11].partIds[6] = 9;
        pieces[11].partIds[10] = 19;
        pieces[11].partIds[3] = 16;
        pieces[11].partIds[0] = 13;
        pieces[11].setTrait(19, 5, 2);
        pieces[11].setTrait(14, 0, 0);
        pieces[11].setTrait(3, 1, 0);
        pieces[11].setTrait(5, 0, 5);
        pieces[11].setTrait(4, 0, 5);
        pieces[11].setTrait(1, 1, 0);
        pieces[11].setTrait(18, 3, 2);
        pieces[11].setTrait(8,  1, 0);
        pieces[11].setTrait(10, 0, 4);
        pieces[11].setTrait(9, 0, 4);
        pieces[11].setTrait(17, 1, 0);
        pieces[11].setTrait(11, 1, 4);
        pieces[11].setTrait(13, 1, 0);
        pieces[11].setTrait(15, 1, 0);
        pieces[11].setTrait(12, 2, 2);
        pieces[11].setTrait(2,  0, 0);
        pieces[11].setTrait(0,  0, 5);
        pieces[11].setTrait(21, 3, 0);
        pieces[11].setTrait(6,  3, 0);
        pieces[11].setTrait(20, 5, 0);
        pieces[11].setTrait(7,  5, 0);
        pieces[11].setTrait(16, 2, 0);
        pieces[11].refresh();

        pieces[5].script = this.engine.scriptData[965];
		pieces[5].group = 1;

        pieces[5].stats[0] = 7;
        pieces[5].stats[1] = 7;
        pieces[5].stats[3] = 8;
        pieces[5].stats[2] = 8;
        pieces[5].stats[4] = 9;

        pieces[5].partIds[7] = 1;
        pieces[5].partIds[9] = 0;
        pieces[5].partIds[11] = 3;
        pieces[5].partIds[4] = 4;
        pieces[5].partIds[2] = 2;
        pieces[5].partIds[1] = 12;
        pieces[5].partIds[8] = 5;
        pieces[5].partIds[5] = 7;
        pieces[5].partIds[6] = 9;
        pieces[5].partIds[10] = 20;
        pieces[5].partIds[3] = 16;
        pieces[5].partIds[0] = 13;
        pieces[5].setTrait(19, 5, 0);
        pieces[5].setTrait(14, 0, 0);
        pieces[5].setTrait(3, 1, 1);
        pieces[5].setTrait(5, 3, 0);
        pieces[5].setTrait(4, 3, 0);
        pieces[5].setTrait(1, 1, 0);
        pieces[5].setTrait(18, 0, 0);
        pieces[5].setTrait(8,  0, 0);
        pieces[5].setTrait(10, 0, 4);
        pieces[5].setTrait(9, 0, 4);
        pieces[5].setTrait(17, 1, 0);
        pieces[5].setTrait(11, 8, 2);
        pieces[5].setTrait(13, 0, 1);
        pieces[5].setTrait(15, 1, 0);
        pieces[5].setTrait(12, 4, 4);
        pieces[5].setTrait(2,  0, 1);
        pieces[5].setTrait(0,  1, 5);
        pieces[5].setTrait(21, 3, 0);
        pieces[5].setTrait(6,  3, 0);
        pieces[5].setTrait(20, 5, 0);
        pieces[5].setTrait(7,  5, 0);
        pieces[5].setTrait(16, 2, 0);
        pieces[5].refresh();

        pieces[3].script = this.engine.scriptData[964];
		pieces[3].group = 1;

        pieces[3].stats[0] = 7;
        pieces[3].stats[1] = 7;
        pieces[3].stats[3] = 7;
        pieces[3].stats[2] = 8;
        pieces[3].stats[4] = 8;

        pieces[3].partIds[7] = 1;
        pieces[3].partIds[9] = 0;
        pieces[3].partIds[11] = 3;
        pieces[3].partIds[4] = 4;
        pieces[3].partIds[2] = 2;
        pieces[3].partIds[1] = 10;
        pieces[3].partIds[8] = 5;
        pieces[3].partIds[5] = 7;
        pieces[3].partIds[6] = 9;
        pieces[3].partIds[10] = 21;
        pieces[3].partIds[3] = 16;
        pieces[3].partIds[0] = 13;
        pieces[3].setTrait(19, 5, 0);
        pieces[3].setTrait(14, 0, 0);
        pieces[3].setTrait(3, 1, 0);
        pieces[3].setTrait(5, 3, 3);
        pieces[3].setTrait(4, 3, 3);
        pieces[3].setTrait(1, 1, 0);
        pieces[3].setTrait(18, 4, 2);
        pieces[3].setTrait(8,  0, 0);
        pieces[3].setTrait(10, 0, 4);
        pieces[3].setTrait(9, 0, 4);
        pieces[3].setTrait(17, 1, 0);
        pieces[3].setTrait(11, 3, 1);
        pieces[3].setTrait(13, 0, 0);
        pieces[3].setTrait(15, 1, 0);
        pieces[3].setTrait(12, 0, 4);
        pieces[3].setTrait(2,  0, 0);
        pieces[3].setTrait(0,  0, 5);
        pieces[3].setTrait(21, 0, 0);
        pieces[3].setTrait(6,  0, 0);
        pieces[3].setTrait(20, 2, 0);
        pieces[3].setTrait(7,  2, 0);
        pieces[3].setTrait(16, 2, 0);
        pieces[3].refresh();

        pieces[1].script = this.engine.scriptData[970];
		pieces[1].group = 1;

        pieces[1].stats[0] = 7;
        pieces[1].stats[1] = 7;
        pieces[1].stats[3] = 7;
        pieces[1].stats[2] = 7;
        pieces[1].stats[4] = 7;

        pieces[1].partIds[7] = 1;
        pieces[1].partIds[9] = 0;
        pieces[1].partIds[11] = 3;
        pieces[1].partIds[4] = 4;
        pieces[1].partIds[2] = 2;
        pieces[1].partIds[1] = 10;
        pieces[1].partIds[8] = 5;
        pieces[1].partIds[5] = 6;
        pieces[1].partIds[6] = 9;
        pieces[1].partIds[10] = 22;
        pieces[1].partIds[3] = 16;
        pieces[1].partIds[0] = 13;
        pieces[1].setTrait(19, 1, 0);
        pieces[1].setTrait(14, 0, 0);
        pieces[1].setTrait(3, 1, 0);
        pieces[1].setTrait(5, 0, 4);
        pieces[1].setTrait(4, 0, 4);
        pieces[1].setTrait(1, 1, 0);
        pieces[1].setTrait(18, 1, 0);
        pieces[1].setTrait(8,  0, 0);
        pieces[1].setTrait(10, 1, 0);
        pieces[1].setTrait(9, 1, 0);
        pieces[1].setTrait(17, 1, 0);
        pieces[1].setTrait(11, 3, 1);
        pieces[1].setTrait(13, 0, 0);
        pieces[1].setTrait(15, 1, 0);
        pieces[1].setTrait(12, 3, 4);
        pieces[1].setTrait(2,  0, 0);
        pieces[1].setTrait(0,  1, 5);
        pieces[1].setTrait(21, 3, 0);
        pieces[1].setTrait(6,  3, 0);
        pieces[1].setTrait(20, 0, 0);
        pieces[1].setTrait(7,  0, 0);
        pieces[1].setTrait(16, 2, 0);
        pieces[1].refresh();

        pieces[12].script = this.engine.scriptData[968];
		// From this block on, up to pieces[2], fighters are set to group 0.
		pieces[12].group = 0;

        pieces[12].stats[0] = 9;
        pieces[12].stats[1] = 8;
        pieces[12].stats[3] = 6;
        pieces[12].stats[2] = 10;
        pieces[12].stats[4] = 8;

        pieces[12].partIds[7] = 1;
        pieces[12].partIds[9] = 0;
        pieces[12].partIds[11] = 3;
        pieces[12].partIds[4] = 4;
        pieces[12].partIds[2] = 2;
        pieces[12].partIds[1] = 11;
        pieces[12].partIds[8] = 5;
        pieces[12].partIds[5] = 6;
        pieces[12].partIds[6] = 9;
        pieces[12].partIds[10] = 23;
        pieces[12].partIds[3] = 16;
        pieces[12].partIds[0] = 13;
        pieces[12].setTrait(19, 2, 1);
        pieces[12].setTrait(14, 0, 0);
        pieces[12].setTrait(3, 1, 0);
        pieces[12].setTrait(5, 2, 3);
        pieces[12].setTrait(4, 2, 3);
        pieces[12].setTrait(1, 0, 4);
        pieces[12].setTrait(18, 2, 1);
        pieces[12].setTrait(8,  0, 0);
        pieces[12].setTrait(9, 0, 4);
        pieces[12].setTrait(9, 0, 4);
        pieces[12].setTrait(17, 1, 0);
        pieces[12].setTrait(11, 9, 0);
        pieces[12].setTrait(13, 0, 0);
        pieces[12].setTrait(15, 0, 4);
        pieces[12].setTrait(12, 4, 4);
        pieces[12].setTrait(2,  0, 0);
        pieces[12].setTrait(0,  2, 0);
        pieces[12].setTrait(21, 2, 0);
        pieces[12].setTrait(6,  2, 0);
        pieces[12].setTrait(20, 3, 0);
        pieces[12].setTrait(7,  3, 0);
        pieces[12].setTrait(16, 2, 0);
        pieces[12].refresh();

        pieces[10].script = this.engine.scriptData[966];
		pieces[10].group = 0;

        pieces[10].stats[0] = 10;
        pieces[10].stats[1] = 7;
        pieces[10].stats[3] = 6;
        pieces[10].stats[2] = 9;
        pieces[10].stats[4] = 8;

        pieces[10].partIds[7] = 1;
        pieces[10].partIds[9] = 0;
        pieces[10].partIds[11] = 3;
        pieces[10].partIds[4] = 4;
        pieces[10].partIds[2] = 2;
        pieces[10].partIds[1] = 11;
        pieces[10].partIds[8] = 5;
        pieces[10].partIds[5] = 6;
        pieces[10].partIds[6] = 8;
        pieces[10].partIds[10] = 24;
        pieces[10].partIds[3] = 16;
        pieces[10].partIds[0] = 13;
        pieces[10].setTrait(19, 5, 3);
        pieces[10].setTrait(14, 0, 0);
        pieces[10].setTrait(3, 1, 1);
        pieces[10].setTrait(5, 0, 4);
        pieces[10].setTrait(4, 0, 4);
        pieces[10].setTrait(1, 1, 0);
        pieces[10].setTrait(18, 3, 3);
        pieces[10].setTrait(8,  0, 1);
        pieces[10].setTrait(10, 0, 4);
        pieces[10].setTrait(9, 0, 4);
        pieces[10].setTrait(17, 1, 0);
        pieces[10].setTrait(11, 3, 1);
        pieces[10].setTrait(13, 0, 1);
        pieces[10].setTrait(15, 1, 0);
        pieces[10].setTrait(12, 0, 0);
        pieces[10].setTrait(2,  0, 1);
        pieces[10].setTrait(0,  0, 4);
        pieces[10].setTrait(21, 3, 0);
        pieces[10].setTrait(6,  3, 0);
        pieces[10].setTrait(20, 1, 0);
        pieces[10].setTrait(7,  1, 0);
        pieces[10].setTrait(16, 1, 0);
        pieces[10].refresh();

        pieces[8].script = this.engine.scriptData[972];
		pieces[8].group = 0;

        pieces[8].stats[0] = 8;
        pieces[8].stats[1] = 8;
        pieces[8].stats[3] = 8;
        pieces[8].stats[2] = 8;
        pieces[8].stats[4] = 7;

        pieces[8].partIds[7] = 1;
        pieces[8].partIds[9] = 0;
        pieces[8].partIds[11] = 3;
        pieces[8].partIds[4] = 4;
        pieces[8].partIds[2] = 2;
        pieces[8].partIds[1] = 12;
        pieces[8].partIds[8] = 5;
        pieces[8].partIds[5] = 6;
        pieces[8].partIds[6] = 7;
        pieces[8].partIds[10] = 25;
        pieces[8].partIds[3] = 16;
        pieces[8].partIds[0] = 13;
        pieces[8].setTrait(19, 4, 4);
        pieces[8].setTrait(14, 0, 0);
        pieces[8].setTrait(3, 1, 2);
        pieces[8].setTrait(5, 0, 4);
        pieces[8].setTrait(4, 0, 4);
        pieces[8].setTrait(1, 1, 0);
        pieces[8].setTrait(18, 3, 4);
        pieces[8].setTrait(8,  0, 2);
        pieces[8].setTrait(10, 0, 3);
        pieces[8].setTrait(9, 0, 3);
        pieces[8].setTrait(17, 1, 0);
        pieces[8].setTrait(11, 2, 3);
        pieces[8].setTrait(13, 0, 2);
        pieces[8].setTrait(15, 1, 0);
        pieces[8].setTrait(12, 1, 3);
        pieces[8].setTrait(2,  0, 2);
        pieces[8].setTrait(0,  0, 0);
        pieces[8].setTrait(21, 3, 0);
        pieces[8].setTrait(6,  3, 0);
        pieces[8].setTrait(20, 5, 0);
        pieces[8].setTrait(7,  5, 0);
        pieces[8].setTrait(16, 2, 0);
        pieces[8].refresh();

        pieces[6].script = this.engine.scriptData[967];
		pieces[6].group = 0;

        pieces[6].stats[0] = 9;
        pieces[6].stats[1] = 7;
        pieces[6].stats[3] = 6;
        pieces[6].stats[2] = 9;
        pieces[6].stats[4] = 7;

        pieces[6].partIds[7] = 1;
        pieces[6].partIds[9] = 0;
        pieces[6].partIds[11] = 3;
        pieces[6].partIds[4] = 4;
        pieces[6].partIds[2] = 2;
        pieces[6].partIds[1] = 11;
        pieces[6].partIds[8] = 5;
        pieces[6].partIds[5] = 6;
        pieces[6].partIds[6] = 8;
        pieces[6].partIds[10] = 26;
        pieces[6].partIds[3] = 16;
        pieces[6].partIds[0] = 13;
        pieces[6].setTrait(19, 5, 0);
        pieces[6].setTrait(14, 0, 0);
        pieces[6].setTrait(3, 1, 0);
        pieces[6].setTrait(5, 1, 4);
        pieces[6].setTrait(4, 1, 4);
        pieces[6].setTrait(1, 0, 4);
        pieces[6].setTrait(18, 5, 0);
        pieces[6].setTrait(8,  0, 0);
        pieces[6].setTrait(10, 0, 4);
        pieces[6].setTrait(9, 0, 4);
        pieces[6].setTrait(17, 1, 0);
        pieces[6].setTrait(11, 7, 5);
        pieces[6].setTrait(13, 0, 0);
        pieces[6].setTrait(15, 1, 0);
        pieces[6].setTrait(12, 3, 4);
        pieces[6].setTrait(2,  0, 0);
        pieces[6].setTrait(0,  2, 0);
        pieces[6].setTrait(21, 3, 0);
        pieces[6].setTrait(6,  3, 0);
        pieces[6].setTrait(20, 5, 0);
        pieces[6].setTrait(7,  5, 0);
        pieces[6].setTrait(16, 2, 0);
        pieces[6].refresh();

        pieces[4].script = this.engine.scriptData[974];
		pieces[4].group = 0;

        pieces[4].stats[0] = 6;
        pieces[4].stats[1] = 7;
        pieces[4].stats[3] = 10;
        pieces[4].stats[2] = 6;
        pieces[4].stats[4] = 8;

        pieces[4].partIds[7] = 1;
        pieces[4].partIds[9] = 0;
        pieces[4].partIds[11] = 3;
        pieces[4].partIds[4] = 4;
        pieces[4].partIds[2] = 2;
        pieces[4].partIds[1] = 12;
        pieces[4].partIds[8] = 5;
        pieces[4].partIds[5] = 6;
        pieces[4].partIds[6] = 7;
        pieces[4].partIds[10] = 27;
        pieces[4].partIds[3] = 16;
        pieces[4].partIds[0] = 13;
        pieces[4].setTrait(19, 5, 0);
        pieces[4].setTrait(14, 0, 3);
        pieces[4].setTrait(3, 1, 1);
        pieces[4].setTrait(5, 3, 0);
        pieces[4].setTrait(4, 3, 0);
        pieces[4].setTrait(1, 1, 0);
        pieces[4].setTrait(18, 5, 0);
        pieces[4].setTrait(8,  0, 0);
        pieces[4].setTrait(10, 0, 0);
        pieces[4].setTrait(9, 0, 0);
        pieces[4].setTrait(17, 0, 0);
        pieces[4].setTrait(11, 6, 0);
        pieces[4].setTrait(13, 0, 1);
        pieces[4].setTrait(15, 1, 0);
        pieces[4].setTrait(12, 4, 0);
        pieces[4].setTrait(2,  0, 1);
        pieces[4].setTrait(0,  0, 0);
        pieces[4].setTrait(21, 1, 0);
        pieces[4].setTrait(6,  1, 0);
        pieces[4].setTrait(20, 4, 0);
        pieces[4].setTrait(7,  4, 0);
        pieces[4].setTrait(16, 0, 0);
        pieces[4].refresh();

        pieces[2].script = this.engine.scriptData[971];
		pieces[2].group = 0;

        pieces[2].stats[0] = 9;
        pieces[2].stats[1] = 6;
        pieces[2].stats[3] = 6;
        pieces[2].stats[2] = 8;
        pieces[2].stats[4] = 6;

        pieces[2].partIds[7] = 1;
        pieces[2].partIds[9] = 0;
        pieces[2].partIds[11] = 3;
        pieces[2].partIds[4] = 4;
        pieces[2].partIds[2] = 2;
        pieces[2].partIds[1] = 11;
        pieces[2].partIds[8] = 5;
        pieces[2].partIds[5] = 6;
        pieces[2].partIds[6] = 8;
        pieces[2].partIds[10] = 28;
        pieces[2].partIds[3] = 16;
        pieces[2].partIds[0] = 13;
        pieces[2].setTrait(19, 5, 0);
        pieces[2].setTrait(14, 0, 0);
        pieces[2].setTrait(3, 1, 0);
        pieces[2].setTrait(5, 3, 0);
        pieces[2].setTrait(4, 3, 0);
        pieces[2].setTrait(1, 1, 0);
        pieces[2].setTrait(18, 5, 0);
        pieces[2].setTrait(8,  0, 0);
        pieces[2].setTrait(10, 0, 4);
        pieces[2].setTrait(9, 0, 4);
        pieces[2].setTrait(17, 1, 0);
        pieces[2].setTrait(11, 9, 0);
        pieces[2].setTrait(13, 0, 0);
        pieces[2].setTrait(15, 1, 0);
        pieces[2].setTrait(12, 5, 4);
        pieces[2].setTrait(2,  0, 0);
        pieces[2].setTrait(0,  0, 0);
        pieces[2].setTrait(21, 3, 0);
        pieces[2].setTrait(6,  3, 0);
        pieces[2].setTrait(20, 5, 0);
        pieces[2].setTrait(7,  5, 0);
        pieces[2].setTrait(16, 2, 0);
        pieces[2].refresh();
        pieces[2].refresh();

        // Unlike fighters 1 to 12, pieces[0] is given no entry from scriptData, so it keeps
        // whatever script it already holds. All five of its stats are 5.
        pieces[0].group = 1;

        pieces[0].stats[0] = 5;
        pieces[0].stats[1] = 5;
        pieces[0].stats[3] = 5;
        pieces[0].stats[2] = 5;
        pieces[0].stats[4] = 5;

        pieces[0].partIds[7] = 1;
        pieces[0].partIds[9] = 0;
        pieces[0].partIds[11] = 3;
        pieces[0].partIds[4] = 4;
        pieces[0].partIds[2] = 2;
        pieces[0].partIds[1] = 12;
        pieces[0].partIds[8] = 5;
        pieces[0].partIds[5] = 6;
        pieces[0].partIds[6] = 7;
        pieces[0].partIds[10] = 19;
        pieces[0].partIds[3] = 16;
        pieces[0].partIds[0] = 13;
        pieces[0].setTrait(19, 5, 0);
        pieces[0].setTrait(14, 0, 0);
        pieces[0].setTrait(3, 1, 0);
        pieces[0].setTrait(5, 0, 1);
        pieces[0].setTrait(4, 0, 1);
        pieces[0].setTrait(1, 1, 0);
        pieces[0].setTrait(18, 5, 0);
        pieces[0].setTrait(8,  0, 0);
        pieces[0].setTrait(10, 0, 1);
        pieces[0].setTrait(9, 0, 1);
        pieces[0].setTrait(17, 1, 0);
        pieces[0].setTrait(11, 9, 0);
        pieces[0].setTrait(13, 0, 0);
        pieces[0].setTrait(15, 1, 0);
        pieces[0].setTrait(12, 0, 1);
        pieces[0].setTrait(2,  0, 0);
        pieces[0].setTrait(0,  0, 0);
        pieces[0].setTrait(21, 3, 0);
        pieces[0].setTrait(6,  3, 0);
        pieces[0].setTrait(20, 5, 0);
        pieces[0].setTrait(7,  5, 0);
        pieces[0].setTrait(16, 2, 0);
        pieces[0].refresh();

        // p1 gets the same group, part ids and traits as pieces[0].
        this.p1.group = 1;

        // os atributos gravados aqui são os de pieces[0]
        pieces[0].stats[0] = 5;
        pieces[0].stats[1] = 5;
        pieces[0].stats[3] = 5;
        pieces[0].stats[2] = 5;
        pieces[0].stats[4] = 5;

        this.p1.partIds[7] = 1;
        this.p1.partIds[9] = 0;
        this.p1.partIds[11] = 3;
        this.p1.partIds[4] = 4;
        this.p1.partIds[2] = 2;
        this.p1.partIds[1] = 12;
        this.p1.partIds[8] = 5;
        this.p1.partIds[5] = 6;
        this.p1.partIds[6] = 7;
        this.p1.partIds[10] = 19;
        this.p1.partIds[3] = 16;
        this.p1.partIds[0] = 13;
        this.p1.setTrait(19, 5, 0);
        this.p1.setTrait(14, 0, 0);
        this.p1.setTrait(3, 1, 0);
        this.p1.setTrait(5, 0, 1);
        this.p1.setTrait(4, 0, 1);
        this.p1.setTrait(1, 1, 0);
        this.p1.setTrait(18, 5, 0);
        this.p1.setTrait(8,  0, 0);
        this.p1.setTrait(10, 0, 1);
        this.p1.setTrait(9, 0, 1);
        this.p1.setTrait(17, 1, 0);
        this.p1.setTrait(11, 9, 0);
        this.p1.setTrait(13, 0, 0);
        this.p1.setTrait(15, 1, 0);
        this.p1.setTrait(12, 0, 1);
        this.p1.setTrait(2,  0, 0);
        this.p1.setTrait(0,  0, 0);
        this.p1.setTrait(21, 3, 0);
        this.p1.setTrait(6,  3, 0);
        this.p1.setTrait(20, 5, 0);
        this.p1.setTrait(7,  5, 0);
        this.p1.setTrait(16, 2, 0);
        this.p1.refresh();

		return true;
    }
}
